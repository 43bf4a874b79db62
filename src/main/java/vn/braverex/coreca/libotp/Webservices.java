/*
 * Runs one SOAP 1.1 call per execution on an AsyncTask background thread and returns the server's
 * code string as the task result. The first four parameters choose the step, endpoint, SOAP action
 * and method name, and the step decides which later parameters become request properties. The
 * response data goes into the static dataResult and its code into the static errocode. For code 0,
 * keepStepData copies the data into Utils.dataObject. A register call must come before verify,
 * because verify reads the user id, token id and service id that register leaves in
 * Utils.dataObject.
 */
package vn.braverex.coreca.libotp;

import android.os.AsyncTask;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Webservices extends AsyncTask<String, Void, String> {

    private String NAMESPACE = "http://service.tms.bkavca.com";
    /**
     * Set from strings[0] in doInBackground and read by keepStepData to decide which field the
     * response data fills.
     */
    private String step ="";
    /**
     * Static, so each call overwrites the data of the previous one; a call that fails before the
     * response is read leaves the earlier value, which RegisterTokenNoFingerprint then reads as
     * the time step.
     */
    protected static String dataResult="";
    private String PassWordTemp = "";
    /**
     * The parsed response code, or -10 when the call fails or the code is not an integer.
     */
    protected static int errocode;
    // Runs at the end of doInBackground, so the step's data is in Utils.dataObject when get() returns.
    private void keepStepData(String result) {
        // Only code 0 counts as success; any other code leaves Utils.dataObject as it was.
        if(result.equals("0")) {
            // Register response data is the token id, and verify response data is the key value;
            // savePushTokenKey data is only logged.
            if (!dataResult.equals("") && step.equals("register")){
                Log.e("Set register", dataResult);
                Utils.dataObject.setTokenId(dataResult);
            }else if (!dataResult.equals("") && step.equals("verify")){

                Utils.dataObject.setKeyValue(dataResult);
            }else if (step.equals("savePushTokenKey") && !dataResult.equals("")) {
                Log.w("result ", dataResult);
            }else {
                Log.w("erro","-1");
            }
        }

    }

    @Override
    protected String doInBackground(String... strings) {//strings: step (register, verify ...), URL, SOAP action, method name, then the step's parameters

        step = strings[0];
        String URL = strings[1];
        String SOAP_ACTION = strings[2];
        String METHOD_NAME =strings[3];
        SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
        // Parameters 4 to 7 are userId, password, serviceId and deviceLocking, sent in that order;
        // userId and serviceId are also kept in Utils.dataObject for the verify step.
        if (strings[0].equals("register")) {
            for (int i = 4; i <= 7; i++) {
                PropertyInfo pi = new PropertyInfo();
                String name = "";
                if (i == 5) {
                    name = "password";
                    PassWordTemp = strings[5];
                } else if (i == 4){
                    name = "userId";
                    Utils.dataObject.setUserId(strings[i]);
                }else if(i==6){
                    name = "serviceId";
                    Utils.dataObject.setServiceId(strings[i]);
                }else if(i == 7){
                    name = "deviceLocking";
                }
                pi.setName(name);
                pi.setValue(strings[i]);
                pi.setType(String.class);
                request.addProperty(pi);
            }
        }else if (strings[0].equals("verify")){
            String otp = strings[4];
            for (int i=4; i<=7; i++) {
                PropertyInfo pi = new PropertyInfo();
                if(i == 4){
                    pi.setName("userId");
                    pi.setValue(Utils.dataObject.getUserId());
                    pi.setType(String.class);
                }else if(i == 5){
                    pi.setName("otp");
                    pi.setValue(otp);
                    pi.setType(String.class);
                }else if (i == 6){
                    pi.setName("tokenId");
                    pi.setValue(Utils.dataObject.getTokenId());
                    pi.setType(String.class);
                }else {
                    pi.setName("serviceId");
                    pi.setValue(Utils.dataObject.getServiceId());
                    pi.setType(String.class);
                }
                request.addProperty(pi);
            }
        }else if (strings[0].equals("saveTokenData")){
            // Needs ten parameters: userId, tokenId, otp, clientPushKey, tokenData and serviceId
            // at indices 4 to 9.
            for(int i=4; i<=9; i++) {
                PropertyInfo pi = new PropertyInfo();
                if (i == 4) {
                    Log.e("userId", strings[i]);
                    pi.setName("userId");
                    pi.setValue(strings[i]);
                    pi.setType(String.class);
                }else if (i == 5){
                    Log.e("tokenID", strings[i]);
                    pi.setName("tokenId");
                    pi.setValue(strings[i]);
                    pi.setType(String.class);
                }else if (i == 6){

                    pi.setName("otp");
                    // A null or empty OTP is replaced by fixed placeholder text in the argument
                    // array before it is sent.
                    if(strings[i] == null || strings[i].isEmpty()){
                        strings[i] = "null data";
                    }
                    pi.setValue(strings[i]);
                    pi.setType(String.class);
                }else if(i == 7){
                    Log.e("clientPushKey", "7");
                    Log.e("clientPushKey", strings[i]);
                    pi.setName("clientPushKey");
                    pi.setValue(strings[i]);
                    pi.setType(String.class);
                }else if (i == 8){

                    pi.setName("tokenData");
                    pi.setValue(strings[i]);
                    pi.setType(String.class);
                }else if (i == 9){
                    Log.e("serviceId", strings[i]);
                    pi.setName("serviceId");
                    pi.setValue(strings[i]);
                    pi.setType(String.class);
                }
                request.addProperty(pi);
            }
        }else if(strings[0].equals("deactiveEToken")){
            // All four values, userId, otp, tokenId and serviceId, come straight from parameters 4
            // to 7.
            for (int i = 4; i <= 7; i++) {
                PropertyInfo pi = new PropertyInfo();
                String name = "";
                if (i == 4) {
                    name = "userId";
                    pi.setName(name);
                    pi.setValue(strings[i]);
                    pi.setType(String.class);
                }else if (i ==5){
                    name = "otp";
                    pi.setName(name);
                    pi.setValue(strings[i]);
                    pi.setType(String.class);
                }else if (i == 6){
                    name = "tokenId";
                    pi.setName(name);
                    pi.setValue(strings[i]);
                    pi.setType(String.class);
                }else {
                    name = "serviceId";
                    pi.setName(name);
                    pi.setValue(strings[i]);
                    pi.setType(String.class);
                }
                request.addProperty(pi);
            }
        }else if(strings[0].equals("savePushTokenKey")){
            // Sends the single pushTokenKey parameter; an unrecognised step sends a request with
            // no properties.
            PropertyInfo pi = new PropertyInfo();
            pi.setName("pushTokenKey");
            pi.setValue(strings[4]);
            pi.setType(String.class);
            request.addProperty(pi);
        }
        String resultCode="";
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // Posts to the URL from strings[1] with the SOAP action from strings[2].
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try {
            httpTransport.call(SOAP_ACTION, envelope);//nhận lại đối tượng trả về từ webservice
            // The response must be a SoapObject holding code, data and reason; another type throws
            // ClassCastException, which the catch below handles.
            SoapObject resultCall = (SoapObject) envelope.getResponse();
            resultCode = resultCall.getPrimitivePropertyAsString("code");//lay code string tu result
            dataResult = resultCall.getPrimitivePropertyAsString("data");
            String info = resultCall.getPrimitivePropertyAsString("reason");
            Log.w("name function",strings[0]);
            Log.w("code",resultCode);

            Log.w("reason",info);
        } catch (Exception e) {
            // On any failure the task returns an empty string, sets errocode to -10 and skips
            // keepStepData.
            resultCode = "";
            e.printStackTrace();
            errocode = -10;
            Log.w("result",resultCode);
            return resultCode;
        }
        try {
            // An empty or non-numeric code also sets errocode to -10, yet the raw code string is
            // still returned and passed to keepStepData.
            errocode = Integer.parseInt(resultCode);
        }catch (Exception e){
            errocode = -10;
            e.printStackTrace();
        }

        Log.w("result",resultCode);
        // Runs last, after dataResult and errocode are set.
        keepStepData(resultCode);
        return resultCode;
    }
}
