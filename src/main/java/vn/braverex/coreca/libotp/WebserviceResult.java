/*
 * Callback contract taking a webservice result string and returning an int status.
 */
package vn.braverex.coreca.libotp;

public interface WebserviceResult {
    int onTaskDone(String result);
}
