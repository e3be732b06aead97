/*
 * Stand-in for Google Mobile Ads' ad request, which no registry here serves. It carries nothing,
 * since no ad service exists to send it to.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
