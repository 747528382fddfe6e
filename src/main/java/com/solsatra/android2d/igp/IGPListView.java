package com.solsatra.android2d.igp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class IGPListView extends ListView {
	private Paint paint = null;

	private int viewHeight = 0;

	private int viewWidth = 0;

	private View edgeChild = null;

	public IGPListView(Context paramContext) {
		super(paramContext);
		this.paint = new Paint();
	}

	public IGPListView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.paint = new Paint();
	}

	public IGPListView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		this.paint = new Paint();
	}

	/**
	 * Draws white fades over the list edges after the children, so the fades sit on top of the
	 * rows.
	 */
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if ((this.paint == null) || (canvas == null)) {
			return;
		}
		this.paint.setColor(Color.WHITE);
		int topFade = 1;
		int bottomFade = 1;
		this.viewHeight = getHeight();
		this.viewWidth = getWidth();
		int itemCount = getCount();
		// Lists of three items or fewer never get a fade; both flags are cleared below.
		if (itemCount > 3) {
			// no top fade when the list is scrolled to its very top
			this.edgeChild = getChildAt(0);
			if ((this.edgeChild != null)
					&& (getFirstVisiblePosition() == 0)
					&& (this.edgeChild.getTop() >= 0)) {
				topFade = 0;
			}
			// no bottom fade when the list is scrolled to its very bottom
			this.edgeChild = getChildAt(-1 + getChildCount());
			if ((this.edgeChild != null)
					&& (getLastVisiblePosition() == itemCount - 1)
					&& (this.edgeChild.getBottom() <= this.viewHeight)) {
				bottomFade = 0;
			}
		} else {
			topFade = 0;
			bottomFade = 0;
		}
		// Fade band is a quarter of the view height, in three steps. With a height of 800,
		// fadeHeight is 200, so the steps end at 66, 100 and 200 pixels from the edge.
		int fadeHeight = this.viewHeight / 4;
		int centerX = this.viewWidth / 2;
		if (topFade != 0) {
			// Each top step runs from the more opaque color at the edge to the more transparent
			// one further in, ending fully transparent at fadeHeight.
			this.paint.setShader(new LinearGradient(centerX, 0.0F, centerX, fadeHeight / 3, Color.WHITE, 0xAAFFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(0.0F, 0.0F, this.viewWidth, fadeHeight / 3, this.paint);
			this.paint.setShader(new LinearGradient(centerX, fadeHeight / 3, centerX, fadeHeight / 2, 0xAAFFFFFF, 0x66FFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(0.0F, fadeHeight / 3, this.viewWidth, fadeHeight / 2, this.paint);
			this.paint.setShader(new LinearGradient(centerX, fadeHeight / 2, centerX, fadeHeight, 0x66FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(0.0F, fadeHeight / 2, this.viewWidth, fadeHeight, this.paint);
		}
		if (bottomFade != 0) {
			// The bottom mirrors the top: the same three steps measured up from viewHeight.
			this.paint.setShader(new LinearGradient(centerX, this.viewHeight - fadeHeight / 3, centerX, this.viewHeight, 0xAAFFFFFF, Color.WHITE, Shader.TileMode.CLAMP));
			canvas.drawRect(0.0F, this.viewHeight - fadeHeight / 3, this.viewWidth, this.viewHeight, this.paint);
			this.paint.setShader(new LinearGradient(centerX, this.viewHeight - fadeHeight / 2, centerX, this.viewHeight - fadeHeight / 3, 0x66FFFFFF, 0xAAFFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(0.0F, this.viewHeight - fadeHeight / 2, this.viewWidth, this.viewHeight - fadeHeight / 3, this.paint);
			this.paint.setShader(new LinearGradient(centerX, this.viewHeight - fadeHeight, centerX, this.viewHeight - fadeHeight / 2, 0x00FFFFFF, 0x66FFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(0.0F, this.viewHeight - fadeHeight, this.viewWidth, this.viewHeight - fadeHeight / 2, this.paint);
		}
		// Drops the child reference so the view holds no row between draws.
		this.edgeChild = null;
	}
}
