package uts.sdk.modules.clShanyan;

public final class R {
	private R(){}

    public static final class anim{

        private anim(){}

        //进入动画 从底部到页面显示
        public static int shanyan_auth_slide_in_bottom = 0x7f01002c;
        //退出动画 从底部消失
        public static int shanyan_auth_slide_out_bottom = 0x7f01002d;

    }


    public static final class drawable {

		private drawable(){}

        //setLogo
        public static int shanyan_logo = 0x7f0700fe;
	}

}
