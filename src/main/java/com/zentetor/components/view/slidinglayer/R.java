package com.zentetor.components.view.slidinglayer;

public final class R {
	public static final class attr {
		/** <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
*/
		public static final int closeOnTapEnabled=0x7f030004;
		/** <p>Must be a dimension value, which is a floating point number appended with a
unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
		 */
		public static final int offsetWidth=0x7f03002f;
		/** <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
*/
		public static final int openOnTapEnabled=0x7f030030;
		/** <p>This may be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
		 */
		public static final int shadowDrawable=0x7f030036;
		/** <p>Must be a dimension value, which is a floating point number appended with a
unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
		 */
		public static final int shadowWidth=0x7f030037;
		/** <p>Must be one of the following constant values:
		<code>top</code>, <code>bottom</code>, <code>middle</code>,
		<code>auto</code>, <code>right</code>, <code>left</code>.
		 */
		public static final int stickTo=0x7f03003d;
	}

	public static final class dimen {
		public static final int layer_width=0x7f06003a;
		public static final int offset_width=0x7f06004d;
		public static final int shadow_width=0x7f06007e;
	}

	public static final class drawable {
		public static final int live_v_btn_grid_9=0x7f070259;
		public static final int live_v_btn_grid_9_pressed=0x7f07025a;
		/** 阴影效果
		 */
		public static final int sidebar_shadow=0x7f070348;
	}

	public static final class layout {
		public static final int sp_activity_main=0x7f0a00b9;
	}

	public static final class id {
		public static final int auto=0x7f08003e;
		public static final int bottom=0x7f08004a;
		public static final int controlButton=0x7f0800a4;
		public static final int left=0x7f080129;
		public static final int middle=0x7f080154;
		public static final int right=0x7f0801df;
		public static final int slidingLayer1=0x7f080250;
		public static final int top=0x7f0802be;
	}

	public static final class styleable {
		/** Attributes that can be used with a SlidingLayer.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SlidingLayer_closeOnTapEnabled com.zentetor.components.view.slidinglayer:closeOnTapEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingLayer_offsetWidth com.zentetor.components.view.slidinglayer:offsetWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingLayer_openOnTapEnabled com.zentetor.components.view.slidinglayer:openOnTapEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingLayer_shadowDrawable com.zentetor.components.view.slidinglayer:shadowDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingLayer_shadowWidth com.zentetor.components.view.slidinglayer:shadowWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingLayer_stickTo com.zentetor.components.view.slidinglayer:stickTo}</code></td><td></td></tr>
           </table>
           @see #SlidingLayer_closeOnTapEnabled
           @see #SlidingLayer_offsetWidth
           @see #SlidingLayer_openOnTapEnabled
           @see #SlidingLayer_shadowDrawable
           @see #SlidingLayer_shadowWidth
           @see #SlidingLayer_stickTo
         */
		public static final int[] SlidingLayer={
			0x7f030004, 0x7f03002f, 0x7f030030,
			0x7f030036, 0x7f030037, 0x7f03003d
		};
		/**
		  <p>This symbol is the offset where the {@link com.zentetor.components.view.slidinglayer.R.attr#closeOnTapEnabled}
          attribute's value can be found in the {@link #SlidingLayer} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          
          
          @attr name com.zentetor.components.view.slidinglayer:closeOnTapEnabled
        */
		public static final int SlidingLayer_closeOnTapEnabled=0;
		/**
		  <p>This symbol is the offset where the {@link com.zentetor.components.view.slidinglayer.R.attr#offsetWidth}
          attribute's value can be found in the {@link #SlidingLayer} array.


          <p>Must be a dimension value, which is a floating point number appended with a
unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          
          
          @attr name com.zentetor.components.view.slidinglayer:offsetWidth
        */
		public static final int SlidingLayer_offsetWidth=1;
		/**
		  <p>This symbol is the offset where the {@link com.zentetor.components.view.slidinglayer.R.attr#openOnTapEnabled}
          attribute's value can be found in the {@link #SlidingLayer} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          
          
          @attr name com.zentetor.components.view.slidinglayer:openOnTapEnabled
        */
		public static final int SlidingLayer_openOnTapEnabled=2;
		/**
		  <p>This symbol is the offset where the {@link com.zentetor.components.view.slidinglayer.R.attr#shadowDrawable}
          attribute's value can be found in the {@link #SlidingLayer} array.


          <p>This may be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          
          
          @attr name com.zentetor.components.view.slidinglayer:shadowDrawable
        */
		public static final int SlidingLayer_shadowDrawable=3;
		/**
		  <p>This symbol is the offset where the {@link com.zentetor.components.view.slidinglayer.R.attr#shadowWidth}
          attribute's value can be found in the {@link #SlidingLayer} array.


          <p>Must be a dimension value, which is a floating point number appended with a
unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          
          
          @attr name com.zentetor.components.view.slidinglayer:shadowWidth
        */
		public static final int SlidingLayer_shadowWidth=4;
		/**
		  <p>This symbol is the offset where the {@link com.zentetor.components.view.slidinglayer.R.attr#stickTo}
          attribute's value can be found in the {@link #SlidingLayer} array.


          <p>Must be one of the following constant values:
<code>top</code>, <code>bottom</code>, <code>middle</code>,
<code>auto</code>, <code>right</code>, <code>left</code>.
          
          
          @attr name com.zentetor.components.view.slidinglayer:stickTo
        */
		public static final int SlidingLayer_stickTo=5;
	}
}
