package com.alipay.sdk.app;

/** Test-only switch of the Alipay stand-in: set(true) makes AuthTask answer paid ("9000"); reset with set(false). */
public final class AuthTaskPaid {

  private AuthTaskPaid() {
  }

  public static void set(boolean paid) {
    AuthTask.paid = paid;
  }
}
