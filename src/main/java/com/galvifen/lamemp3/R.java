package com.galvifen.lamemp3;

public final class R {
	private R() {
	}

	static public final class string {
		private string() {
		}

		public static int app_name = 0x7f0d001c;
		public static int hello_world = 0x7f0d0026;
	};

	static public final class layout {
		private layout() {
		}

		public static int activity_lamemp3 = 0x7f0b001e;
	};

	static public final class style {
		private style() {
		}

		public static int AppBaseTheme = 0x7f0e0007;
		public static int AppTheme = 0x7f0e0008;
	};

	static public final class drawable {
		private drawable() {
		}

		public static int ic_launcher = 0x7f0700eb;
	};
};
