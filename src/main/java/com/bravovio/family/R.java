package com.bravovio.family;

/** Automatically generated class. Do not modify. */
public final class R {

	public static final class color {

		public color() {
		}

		public static final int qx_family_bg = 0x7f050003;
		public static final int qx_family_mask = 0x7f050002;
		public static final int qx_family_text_white = 0x7f050000;
		public static final int qx_family_text_white_disable = 0x7f050001;
	}

	public static final class dimen {

		public dimen() {
		}

		public static final int qx_family_big_text_size = 0x7f060001;
		public static final int qx_family_normal_text_size = 0x7f060002;
		public static final int qx_family_title_bar_height = 0x7f060003;
		public static final int qx_family_title_text_size = 0x7f060000;
	}

	public static final class drawable {

		public drawable() {
		}

		public static final int qx_family_back_image = 0x7f020080;
		public static final int qx_family_btn = 0x7f020081;
		public static final int qx_family_btn_default = 0x7f020082;
		public static final int qx_family_btn_select = 0x7f020083;
		public static final int qx_family_default_app = 0x7f020084;
		public static final int qx_family_default_suggestion = 0x7f020085;
		public static final int qx_family_image_mask = 0x7f020086;
		public static final int qx_family_notify_logo = 0x7f020087;
		public static final int qx_family_title_bar_bg = 0x7f020088;
	}

	public static final class id {

		public id() {
		}

		public static final int error_text = 0x7f090098;
		public static final int iv_back_view = 0x7f090094;
		public static final int iv_icon = 0x7f090099;
		public static final int ll_qx_family_container = 0x7f090095;
		public static final int loading_text = 0x7f090097;
		public static final int loading_view = 0x7f090096;
		public static final int tv_title = 0x7f09009a;
		public static final int v_mask = 0x7f09009b;
	}

	public static final class layout {

		public layout() {
		}

		public static final int qx_family_activity = 0x7f030024;
		public static final int qx_family_app_item = 0x7f030025;
		public static final int qx_family_suggestion_item = 0x7f030026;
	}

	public static final class string {

		public string() {
		}

		public static final int qx_family_data_error = 0x7f070002;
		public static final int qx_family_data_loading = 0x7f070001;
		public static final int qx_family_detail = 0x7f070004;
		public static final int qx_family_download_failed = 0x7f070005;
		public static final int qx_family_name = 0x7f070000;
		public static final int qx_family_stay_tuned = 0x7f070003;
	}

	public static final class style {

		public style() {
		}

		public static final int FamilyTheme = 0x7f080000;
	}
}
