package kcom.KADeveloper.partyflashlight;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int action_settings=0x7f080016;
        public static final int bAdd=0x7f080012;
        public static final int bSub=0x7f080010;
        public static final int checkLED=0x7f08000d;
        public static final int colorLayout=0x7f080001;
        public static final int flashRateSeekBar=0x7f080014;
        public static final int hiddenSurfaceView=0x7f080015;
        public static final int numPickerLayout=0x7f08000f;
        public static final int radioButton1=0x7f080004;
        public static final int radioButton2=0x7f080005;
        public static final int radioButton3=0x7f080007;
        public static final int radioButton4=0x7f080006;
        public static final int radioButton5=0x7f080008;
        public static final int radioButton6=0x7f080009;
        public static final int radioButton7=0x7f08000a;
        public static final int radioButton8=0x7f08000b;
        public static final int radio_group1=0x7f080003;
        public static final int rlay=0x7f080000;
        public static final int speedLayout=0x7f08000c;
        public static final int tVSpeed=0x7f080011;
        public static final int textViewFlashRate=0x7f080013;
        public static final int textViewSpeed=0x7f08000e;
        public static final int toggleStartStop=0x7f080002;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int blue=0x7f050002;
        public static final int cyan=0x7f050006;
        public static final int flashRateChanged=0x7f050010;
        public static final int green=0x7f050003;
        public static final int magenta=0x7f050007;
        public static final int random=0x7f050009;
        public static final int red=0x7f050004;
        public static final int speedChanged=0x7f05000e;
        public static final int start=0x7f05000a;
        public static final int stop=0x7f05000b;
        public static final int textFlashRate=0x7f05000f;
        public static final int textLEDFlash=0x7f050011;
        public static final int textSpeed=0x7f05000d;
        public static final int waschosen=0x7f05000c;
        public static final int white=0x7f050008;
        public static final int yellow=0x7f050005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
