package com.sollario.utilities;

/** Utility class to access the utilities library's internal resources. */
@SuppressWarnings("WeakerAccess")
public final class R {
	/** Private constructor to prevent class from being instantiated. */
	private R() { }

	public static final class string {
		public static final int intentChooser_sendReportUsing;
		public static final int intentChooser_shareVia;
		public static final int intentChooser_urls;
		public static final int urls_googlePlayPackage;

		static {
			intentChooser_sendReportUsing = 2131952305;
			intentChooser_shareVia = 2131952306;
			intentChooser_urls = 2131952307;
			urls_googlePlayPackage = 2131953112;
		}

		/** Private constructor to prevent class from being instantiated. */
		private string() { }
	}
}
