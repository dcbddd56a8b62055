package com.coder.vincent.smart_toast;

public final class R {
  private R() {
  }

  public static final class anim {
    public static final int emotion_toast_enter = 2130772002;
    public static final int emotion_toast_exit = 2130772003;

    private anim() {
    }
  }

  public static final class color {
    public static final int colorAccent = com.example.totomohiro.hnstudy.R.color.colorAccent;
    public static final int colorPrimary = 2131099715;
    public static final int colorPrimaryDark = 2131099716;

    private color() {
    }
  }

  public static final class drawable {
    public static final int ic_smart_toast_complete = 2131231088;
    public static final int ic_smart_toast_error = 2131231089;
    public static final int ic_smart_toast_fail = 2131231090;
    public static final int ic_smart_toast_forbid = 2131231091;
    public static final int ic_smart_toast_info = 2131231092;
    public static final int ic_smart_toast_success = 2131231093;
    public static final int ic_smart_toast_wait = 2131231094;
    public static final int ic_smart_toast_warning = 2131231095;
    public static final int vincent_series_smart_toast_default_bg = 2131231263;

    private drawable() {
    }
  }

  public static final class id {
    public static final int emotion_icon = 2131362120;
    public static final int emotion_message = 2131362121;
    public static final int smart_toast_message = 2131362716;
    public static final int vincent_series_custom_toast_msg = 2131363111;

    private id() {
    }
  }

  public static final class layout {
    public static final int smart_show_classic_toast = 2131558715;
    public static final int smart_show_emotion_toast = 2131558716;

    private layout() {
    }
  }

  public static final class string {
    public static final int app_name = 2131820719;

    private string() {
    }
  }

  public static final class style {
    public static final int vincent_series_dialog_toast_style = 2131887270;
    public static final int vincent_series_emotion_toast_anim = 2131887271;

    private style() {
    }
  }
}
