package com.syvibex.screenshot.mediaprojection;

public final class R {

	public static final class drawable { 
		public static int screenshot_icon = 2131165483;
		private drawable() {
		}
	}

	private R() {
	}
}
