/*
 * Callback that receives the text of an accepted incoming SMS.
 */
package com.renvitia.inticaremr.sms;

public interface ISmsHandler {

    void onSmsReceive(String msg);

}
