package uts.sdk.modules.uniWebView;

public final class R {
	private R(){}
	public static final class string {
		private string(){}
		public static int uniappx_webview_certificate_continue = 0x7f110112;
		public static int uniappx_webview_choose_an_action = 0x7f110113;
		public static int uniappx_webview_no_camera_permission = 0x7f110114;
		public static int uniappx_webview_no_location_permission = 0x7f110115;
		public static int uniappx_webview_safety_warning = 0x7f110116;
	}
}
