// Stand-in for the headless consent SDK (not served under this package): what startSDK answers.
package com.onetrust.otpublishers.headless.Public.Response;

public final class OTResponse {
    private final String responseMessage;
    private final String responseData;

    public OTResponse(String responseMessage, String responseData) {
        this.responseMessage = responseMessage;
        this.responseData = responseData;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getResponseData() {
        return responseData;
    }
}
