package com.cyvarel.utils.servlet;

import javax.servlet.http.HttpServletRequest;

/**
Class used as request comparison mechanism by
{@link AbstractController AbstractController}.
This class behave like the Comparator class but a null expected value
works as wild card: it matches any value of a present parameter.
*/
public class WildCardComparator extends Comparator
{


    /**
        Empty constructor.
    **/
    public WildCardComparator()
    {
    }

    public WildCardComparator(final String s0, final String s1)
    {
	  super(s0,s1);
    }

    public WildCardComparator(final String s0, final String s1, final String s2, final String s3)
    {
	  super(s0,s1,s2,s3);
    }

    public WildCardComparator(final String s0, final String s1, final String s2, final String s3,
                        final String s4, final String s5)
    {
	  super(s0,s1,s2,s3,s4,s5);
    }


    /**
     * The base two-argument isTrue delegates here, so POST matching also uses the wildcard rule.
     */
    public boolean isTrue(HttpServletRequest request)
    {

		int i = 0;

		for(i=0; i<params.length; i+=2)
		{
			String request_param = request.getParameter(params[i]);

			// The expected value is passed first, the reverse of the base class order.
			if(!equals(params[i+1], request_param))
				return false;
		}

        return true;
    }

    protected boolean equals(String pattern, String request)
    {
		// A null pattern matches any present value but fails when the parameter is absent, the
		// opposite of the base class.
		if(pattern==null)
		{
			if(request!=null)
				return true;
			else
				return false;
		}

		return pattern.equals(request);
    }

}
