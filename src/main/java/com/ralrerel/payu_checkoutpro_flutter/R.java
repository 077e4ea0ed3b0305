package com.ralrerel.payu_checkoutpro_flutter;

public final class R {
  private R(){}
}
