package com.valdano.intent.sdk;

public final class R {
  private R(){}
  public static final class style {
    public static int CircularProgress=0x7f13012e;
    public static int phonepeThemeInvisibleCompat=0x7f1304c3;
    private style() {}
  }
  public static final class string {
    public static int no=0x7f11018c;
    public static int payment_cancel_confirmation=0x7f1101a7;
    public static int yes=0x7f1103b6;
    private string() {}
  }
  public static final class layout {
    public static int activty_web_payment=0x7f0d002e;
    public static int fragment_web=0x7f0d0093;
    private layout() {}
  }
  public static final class id {
    public static int fragment_container_core_view=0x7f0a01a8;
    public static int progressBar=0x7f0a0340;
    public static int webView=0x7f0a05f6;
    private id() {}
  }
}
