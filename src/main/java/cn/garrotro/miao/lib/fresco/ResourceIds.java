/*
 * Republishes selected drawable and view resource ids from R as constants, in two nested holder
 * classes that cannot be instantiated.
 */
package cn.garrotro.miao.lib.fresco;

public final class ResourceIds {
	private ResourceIds(){}

	public static final class DrawableIds {

		public static final int default_indicator_selector_point = R.drawable.default_indicator_selector_point;

		private DrawableIds() {

		}

	}

	public static final class ViewIds {

		public static final int center = R.id.center;
		public static final int none = R.id.none;

		private ViewIds(){}
	}


}
