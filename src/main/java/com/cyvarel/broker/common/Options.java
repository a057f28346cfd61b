package com.cyvarel.broker.common;

import java.util.Hashtable;

/**
 *
 * encapsulate the options
 */

public class Options extends DataSet
        implements DataConstants
{
    /**
     *
     * Default constructor
     *
     */
    public Options()
    {
        super();
    }

    /**
     *
     * Constructor with native hashtable
     *
     * @param h the native hashtable
     */
    public Options(Hashtable h)
    {
        super(h);
    }

    /**
     *
     * Constructor with Dataset
     *
     * @param ds Dataset
     */
    public Options(DataSet ds)
    {
        super(ds);
    }

    /**
     *
     * Store if archive of message is needed or not
     *
     * @param archive True if archive is expected
     *
     */
    public void setArchive(boolean archive)
    {
        // Booleans are stored as the text "true" or "false" and read back with Boolean.valueOf.
        // That returns true only for "true" in any case; every other text is false.
        put("archive", "" + archive);
    }

    /**
     *
     * retrieve the information of archive
     *
     * @return archive information
     */
    public boolean getArchive()
    {
        // Read with no default, so a missing "archive" value has to come back as something other
        // than "true" to mean false.
        return Boolean.valueOf(getValue("archive")).booleanValue();
    }

    /**
     *
     * Store information of short title
     *
     * @param short_title The short title
     */

    public void setShortTitle(boolean short_title)
    {
        put("short_title",
                "" + short_title);
    }

    /**
     *
     * retrieve information of short title
     *
     * @return The information of short title
     */
    public boolean getShortTitle()
    {
        return Boolean.valueOf(getValue("short_title")).booleanValue();
    }

    /**
     *
     * Store the chronological order
     *
     * @param chrono_order The chronological order
     */
    public void setChronoOrder(boolean chrono_order)
    {
        put("chrono_order", "" + chrono_order);
    }

    /**
     *
     * retrieve the chronological order
     *
     * @return the chronological order
     */
    public boolean getChronoOrder()
    {
        return Boolean.valueOf(getValue("chrono_order")).booleanValue();
    }

    /**
     *
     * store the option show compose
     *
     */
    public void setShowCompose(boolean show_compose)
    {
        put("show_compose", show_compose + "");
    }

    /**
     * Get the option show_compose.
     *
     * @return True if compose button be shown in record screen, otherwise false.
     */
    public boolean getShowCompose()
    {
        // Unlike archive, show_compose passes "true" as the default, so an unset option shows the
        // compose button.
        return Boolean.valueOf(getValue("show_compose", "true")).booleanValue();
    }

    /**
     * Set the option show_reply.
     *
     * @param show_reply Set to true if reply button to be shown in record screen, false otherwise.
     */
    public void setShowReply(boolean show_reply)
    {
        put("show_reply", show_reply + "");
    }

    /**
     * Get the option show_reply.
     *
     * @return True if show reply button, otherwise false.
     */
    public boolean getShowReply()
    {
        // Uses the same "true" default as show_compose.
        return Boolean.valueOf(getValue("show_reply", "true")).booleanValue();
    }

    /**
     * Set the option delay
     */
    public void setDelay(long delay)
    {
        put("delay", delay + "");
    }

    /**
     * Get the delay of recording message
     *
     * @return The delay of recording message
     */
    public long getDelay()
    {
        // Long.parseLong throws NumberFormatException if the stored text is not a whole number.
        // "300000" is passed as the default value.
        return Long.parseLong(getValue("delay", "300000"));
    }

    /**
     *
     * Setup the audio format
     *
     * @param audio_format The audio format
     */
    public void setAudioFormat(DataSet audio_format)
    {
        // Stored as a nested set under "audio_format"; getAudioFormat wraps it in a new
        // AudioFormat on each read.
        put("audio_format", audio_format);
    }

    /**
     *
     * retrieve the audio format
     *
     * @return The audio format
     */
    public AudioFormat getAudioFormat()
    {
        DataSet ps;
        // Returns null when no "audio_format" set is stored, so callers must check before use.
        if ((ps = getSet("audio_format")) != null)
        {
            return new AudioFormat(ps);
        }
        else
        {
            return null;
        }
    }

    /**
     * Set the option filter.
     *
     * @param filter The new value for filter.
     */
    public void setFilter(boolean filter)
    {
        put("filter", filter + "");
    }

    /**
     * Get the option filter.
     *
     * @return The option filter.
     */
    public boolean getFilter()
    {
        // The default here is "false", so filtering stays off unless it was set explicitly.
        return Boolean.valueOf(getValue("filter", "false")).booleanValue();
    }

    /**
     * Set the allowed_docbases string.
     *
     * @param alloweddocbases The new value for allowed_docbases.
     */
    public void setAllowedDocBases(String alloweddocbases)
    {
        // String options are stored as given. Unlike the Resource setters, there is no null check
        // before put.
        put("allowed_docbases", alloweddocbases);
    }

    /**
     * Get the option allowed_docbases.
     *
     * @return The option allowed_docbases.
     */
    public String getAllowedDocBases()
    {
        return getValue("allowed_docbases");
    }

    /**
     * Set the max_length string.
     *
     * @param max_length The new value for max_length.
     */
    public void setMaxLength(String max_length)
    {
        put("max_length", max_length);
    }

    /**
     * Get the option max_length.
     *
     * @return The option max_length.
     */
    public String getMaxLength()
    {
        return getValue("max_length");
    }

    /**
     * Set Reply Links.
     *
     * @param b new value for Reply Links.
     */
    public void setReplyLinks(boolean b)
    {
        put("reply_links", b + "");
    }

    /**
     * Get Reply Links
     *
     * @return the Reply Links flag
     */
    public boolean getReplyLinks()
    {
        // No default is passed, so reply_links counts as true only when set to "true".
        return Boolean.valueOf(getValue("reply_links")).booleanValue();
    }

    /**
     * Set the from field.
     *
     * @param from The new value for from.
     */
    public void setFrom(String from)
    {
        put("from", from);
    }

    /**
     * Get the option from field.
     *
     * @return The option from field.
     */
    public String getFrom()
    {
        return getValue("from");
    }

    /**
     * Set the cc field.
     *
     * @param cc The new value for cc.
     */
    public void setCC(String cc)
    {
        put("cc", cc);
    }

    /**
     * Get the option cc field.
     *
     * @return The option cc field.
     */
    public String getCC()
    {
        return getValue("cc");
    }

    /**
     * Get the option to field.
     *
     * @return The option to field.
     */
    public String getTo()
    {
        return getValue("to");
    }

    /**
     * Set the to field.
     *
     * @param to The new value for to.
     */
    public void setTo(String to)
    {
        put("to", to);
    }

    /**
     * Get the option bcc field.
     *
     * @return The option bcc field.
     */
    public String getBCC()
    {
        return getValue("bcc");
    }

    /**
     * Set the bcc field.
     *
     * @param bcc The new value for bcc.
     */
    public void setBCC(String bcc)
    {
        put("bcc", bcc);
    }

    /**
     * Get the option subject field.
     *
     * @return The option subject field.
     */
    public String getSubject()
    {
        return getValue("subject");
    }

    /**
     * Set the subject field.
     *
     * @param subject The new value for subject.
     */
    public void setSubject(String subject)
    {
        put("subject", subject);
    }

    /**
     * Get the option text field.
     *
     * @return The option text field.
     */
    public String getText()
    {
        return getValue("text");
    }

    /**
     * Set the text field.
     *
     * @param text The new value for text.
     */
    public void setText(String text)
    {
        put("text", text);
    }

    /**
     * Get the option disable field.
     *
     * @return The option disable field.
     */
    public String getDisable()
    {
        return getValue("disable");
    }

    /**
     * Set the disable field.
     *
     * @param disable The new value for disable.
     */
    public void setDisable(String disable)
    {
        put("disable", disable);
    }

    /**
     * Get the option hide field.
     *
     * @return The option hide field.
     */
    public String getHide()
    {
        return getValue("hide");
    }

    /**
     * Set the hide field.
     *
     * @param hide The new value for hide.
     */
    public void setHide(String hide)
    {
        put("hide", hide);
    }

    /**
     * Set the grade option
     *
     * @param value The new value for grade option
     */
    public void setGrade(boolean value)
    {
        put("grade", "" + value);
    }

    /**
     * Get the grade option
     *
     * @return the grade option
     */
    public boolean getGrade()
    {
        // Grade is read the same way as archive: true only for the text "true".
        return Boolean.valueOf(getValue("grade")).booleanValue();
    }

    /**
     * Set the points_possible option
     *
     * @param value The new value for points_possible option
     */
    public void setGradePointsPossible(String value)
    {
        // points_possible is kept as a String; any parsing is left to whoever reads it.
        put("points_possible", value);
    }

    /**
     * Get the points_possible option
     *
     * @return the points_possible option
     */
    public String getGradePointsPossible()
    {
        return getValue("points_possible");
    }
}
