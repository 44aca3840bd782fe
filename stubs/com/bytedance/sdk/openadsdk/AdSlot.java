package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's AdSlot, the description of an ad request (see TTAdSdk). */
public class AdSlot {

  public static class Builder {

    public Builder setCodeId(String codeId) {
      return this;
    }

    public Builder setSupportDeepLink(boolean support) {
      return this;
    }

    public Builder setAdCount(int count) {
      return this;
    }

    public Builder setExpressViewAcceptedSize(float width, float height) {
      return this;
    }

    public AdSlot build() {
      return new AdSlot();
    }
  }
}
