package cn.elvolin.circleprogress;

public final class R {
  private R() {}

  public static final class attr {
    public static final int animDuration = 2130968621;

    public static final int lowerColor = 2130969364;

    public static final int lowerLineWidth = 2130969365;

    public static final int normalColor = 2130969486;

    public static final int progress = 2130969541;

    public static final int scaleHeight = 2130969645;

    public static final int scaleNumber = 2130969646;

    public static final int scaleShadowColor = 2130969647;

    public static final int scaleStartColor = 2130969648;

    public static final int scaleStopColor = 2130969649;

    public static final int scaleWhdth = 2130969651;

    public static final int shadowColor = 2130969675;

    public static final int shadowLineWidth = 2130969676;

    public static final int shadowWidth = 2130969677;

    public static final int startAngle = 2130969837;

    public static final int sweepAngle = 2130969876;

    public static final int upperColor1 = 2130970111;

    public static final int upperColor2 = 2130970112;

    public static final int upperColor3 = 2130970113;

    public static final int upperLineWidth = 2130970114;

    public static final int value = 2130970117;

    private attr() {}
  }

  public static final class string {
    public static final int app_name = 2131820961;

    private string() {}
  }

  public static final class styleable {
    public static final int CircleProgress_lowerColor = 0;

    public static final int CircleProgress_lowerLineWidth = 1;

    public static final int CircleProgress_shadowColor = 2;

    public static final int CircleProgress_shadowLineWidth = 3;

    public static final int CircleProgress_startAngle = 4;

    public static final int CircleProgress_sweepAngle = 5;

    public static final int CircleProgress_upperColor1 = 6;

    public static final int CircleProgress_upperColor2 = 7;

    public static final int CircleProgress_upperColor3 = 8;

    public static final int CircleProgress_upperLineWidth = 9;

    public static final int CircleProgress_value = 10;

    public static final int[] CircleProgress = new int[] {
      2130969364, 2130969365, 2130969675, 2130969676, 2130969837, 2130969876, 2130970111, 2130970112,
      2130970113, 2130970114, 2130970117
    };

    public static final int ScaleProgress_animDuration = 0;

    public static final int ScaleProgress_normalColor = 1;

    public static final int ScaleProgress_progress = 2;

    public static final int ScaleProgress_scaleHeight = 3;

    public static final int ScaleProgress_scaleNumber = 4;

    public static final int ScaleProgress_scaleShadowColor = 5;

    public static final int ScaleProgress_scaleStartColor = 6;

    public static final int ScaleProgress_scaleStopColor = 7;

    public static final int ScaleProgress_scaleWhdth = 8;

    public static final int ScaleProgress_shadowWidth = 9;

    public static final int[] ScaleProgress = new int[] {
      2130968621, 2130969486, 2130969541, 2130969645, 2130969646, 2130969647, 2130969648, 2130969649,
      2130969651, 2130969677
    };

    private styleable() {}
  }
}
