/*
 * Plain holder of mail fields that AppManager.sendMail copies into a send intent.
 */
package com.tormevex.app;

public class MailData {
    public String[] to  = null;
    public String[] cc = null;
    public String[] bcc = null;
    public String subject = "";
    public String text = "";
    public String mimeType = "plain/text";
}
