// Stand-in for smscodereader's OTPListener (swarajsaaj.smscodereader, not served by any registry):
// told the OTP read from an incoming SMS.
package swarajsaaj.smscodereader.interfaces;

public interface OTPListener {
    void otpReceived(String messageText);
}
