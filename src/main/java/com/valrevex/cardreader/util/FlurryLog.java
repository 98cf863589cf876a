package com.valrevex.cardreader.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryLog {

    public static final String APP_KEY = "FLURRY_APP_KEY_PLACEHOLDER";

    private static void log(String event, String... keysAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        FlurryAgent.logEvent(event, params);
    }

    public static void countryNotCovered(String imsi, String covered) { log("countryNotCovered", "imsi", imsi, "covered", covered); }
    public static void error_receive_data(String tag) { log("error_receive_data", "tag", tag); }
    public static void notificationDelivered(String date) { log("notificationDelivered", "date", date); }
    public static void scanCardResult(String result, String id) { log("scanCardResult", "result", result, "id", id); }
    public static void setUserCloseExample(String closed) { log("setUserCloseExample", "closed", closed); }
    public static void setUserPressBalance(String connected, String ussd) { log("setUserPressBalance", "connected", connected, "ussd", ussd); }
    public static void setUserPressCallme(String network, String bluetooth, String detail1, String detail2) { log("setUserPressCallme", "network", network, "bluetooth", bluetooth, "detail1", detail1, "detail2", detail2); }
    public static void setUserPressCamera(String network, String bluetooth, String detail1, String detail2) { log("setUserPressCamera", "network", network, "bluetooth", bluetooth, "detail1", detail1, "detail2", detail2); }
    public static void setUserPressHotline(String connected, String hotline) { log("setUserPressHotline", "connected", connected, "hotline", hotline); }
    public static void setUserPressTransfer(String network, String bluetooth, String detail1, String detail2) { log("setUserPressTransfer", "network", network, "bluetooth", bluetooth, "detail1", detail1, "detail2", detail2); }
    public static void setUserRedeem(String code) { log("setUserRedeem", "code", code); }
    public static void setUserRetakePicture(String retake) { log("setUserRetakePicture", "retake", retake); }
    public static void setUserTakePicture(String taken) { log("setUserTakePicture", "taken", taken); }
    public static void userAcceptTerms(String imsi, String simName, String simIso) { log("userAcceptTerms", "imsi", imsi, "simName", simName, "simIso", simIso); }
    public static void userCameraRedeemNoInternet(String ussd, String openSettings) { log("userCameraRedeemNoInternet", "ussd", ussd, "openSettings", openSettings); }
    public static void userConfigureNotificationBar(String first, String second, String third, String fourth) { log("userConfigureNotificationBar", "first", first, "second", second, "third", third, "fourth", fourth); }
    public static void userEditNumber(String id) { log("userEditNumber", "id", id); }
    public static void userEditPeriodOfChart(String chart, String period) { log("userEditPeriodOfChart", "chart", chart, "period", period); }
    public static void userInvalidID(String id) { log("userInvalidID", "id", id); }
    public static void userPressDataOnly(String pressed) { log("userPressDataOnly", "pressed", pressed); }
    public static void userPressIqamaField(String id) { log("userPressIqamaField", "id", id); }
    public static void userPressLanguage(String lang) { log("userPressLanguage", "lang", lang); }
    public static void userPressPhoneNumberField(String phone) { log("userPressPhoneNumberField", "phone", phone); }
    public static void userPressVoiceAndData(String pressed) { log("userPressVoiceAndData", "pressed", pressed); }
    public static void userPressVoiceOnly(String pressed) { log("userPressVoiceOnly", "pressed", pressed); }
    public static void userRedeemNumber(String id) { log("userRedeemNumber", "id", id); }
    public static void userRefuseTerms(String imsi, String simName, String simIso) { log("userRefuseTerms", "imsi", imsi, "simName", simName, "simIso", simIso); }
    public static void userRegister(String imsi, String simName, String simIso, String id, String phone, String isData) { log("userRegister", "imsi", imsi, "simName", simName, "simIso", simIso, "id", id, "phone", phone, "isData", isData); }
    public static void userRequestedCallMe(String number, String ussd) { log("userRequestedCallMe", "number", number, "ussd", ussd); }
    public static void userTransferCredit(String number, String amount, String ussd) { log("userTransferCredit", "number", number, "amount", amount, "ussd", ussd); }
    public static void userViewCharts(String chart, String period) { log("userViewCharts", "chart", chart, "period", period); }
}
