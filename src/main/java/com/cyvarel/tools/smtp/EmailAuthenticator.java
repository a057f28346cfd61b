/*
 * Gives JavaMail one fixed user name and password, built once in the constructor, whenever it asks
 * for authentication.
 */
package com.cyvarel.tools.smtp;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class EmailAuthenticator extends Authenticator{
private PasswordAuthentication authentication;

public EmailAuthenticator(String userName, String password){
        authentication = new PasswordAuthentication(userName, password);

        }
public PasswordAuthentication getPasswordAuthentication(){
            return authentication;
        }


        }
