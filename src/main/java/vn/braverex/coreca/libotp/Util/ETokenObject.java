package vn.braverex.coreca.libotp.Util;

/**
 * A one-time password of a service, or an error code in its place, with its time step.
 */
public class ETokenObject {
    private final String serviceId;
    private final String otp;
    private final String timestep;

    public ETokenObject(String serviceId, String otp, String timestep) {
        this.serviceId = serviceId;
        this.otp = otp;
        this.timestep = timestep;
    }

    public String getOtp() {
        return otp;
    }
}
