/*
 * Wraps a Mail in a named Job so sending runs through the job framework; doWork passes the stored
 * mail to MailService.send.
 */
package com.melsanor.vuebean;

import com.melsanor.job.Job;
import com.melsanor.util.Mail;
import com.melsanor.util.MailService;

 /**
 * A job for asynchronously sending mail.
 *
 * 
 */
class MailJob extends Job {
	
    private final VueBeanController controller;
    /**
     * Fixed at construction, so every doWork call sends this same mail.
     */
    private final Mail mail;

    /**
     * instantiates a new MailJob
     */	
	MailJob(VueBeanController controller, String name, Mail mail) {
		super(name);
        this.controller = controller;
        this.mail = mail;
    }

    public void doWork() 
    {
    	MailService.send( this.mail);
    }
}
