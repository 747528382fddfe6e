package com.solsatra.android2d.igp;

import android.content.Context;
import android.graphics.Canvas;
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
	protected void dispatchDraw(Canvas paramCanvas) {
		super.dispatchDraw(paramCanvas);
		if ((this.paint == null) || (paramCanvas == null)) {
			return;
		}
		this.paint.setColor(-1);
		int i = 1;
		int j = 1;
		this.viewHeight = getHeight();
		this.viewWidth = getWidth();
		int k = getCount();
		// Lists of three items or fewer never get a fade; both flags are cleared below.
		if (k > 3) {
			// no top fade when the list is scrolled to its very top
			this.edgeChild = getChildAt(0);
			if ((this.edgeChild != null)
					&& (getFirstVisiblePosition() == 0)
					&& (this.edgeChild.getTop() >= 0)) {
				i = 0;
			}
			// no bottom fade when the list is scrolled to its very bottom
			this.edgeChild = getChildAt(-1 + getChildCount());
			if ((this.edgeChild != null)
					&& (getLastVisiblePosition() == k - 1)
					&& (this.edgeChild.getBottom() <= this.viewHeight)) {
				j = 0;
			}
		} else {
			i = 0;
			j = 0;
		}
		// Fade band is a quarter of the view height, in three steps. With a height of 800, m is
		// 200, so the steps end at 66, 100 and 200 pixels from the edge.
		int m = this.viewHeight / 4;
		int n = this.viewWidth / 2;
		if (i != 0) {
			// Each top step runs from the more opaque color at the edge to the more transparent
			// one further in, ending fully transparent at m.
			LinearGradient localLinearGradient1 = new LinearGradient(n, 0.0F, n, m / 3, -1, -1426063361, Shader.TileMode.CLAMP);
			this.paint.setShader(localLinearGradient1);
			paramCanvas.drawRect(0.0F, 0.0F, this.viewWidth, m / 3, this.paint);
			LinearGradient localLinearGradient2 = new LinearGradient(n, m / 3, n, m / 2, -1426063361, 1728053247, Shader.TileMode.CLAMP);
			this.paint.setShader(localLinearGradient2);
			paramCanvas.drawRect(0.0F, m / 3, this.viewWidth, m / 2, this.paint);
			LinearGradient localLinearGradient3 = new LinearGradient(n, m / 2, n, m, 1728053247, 16777215, Shader.TileMode.CLAMP);
			this.paint.setShader(localLinearGradient3);
			paramCanvas.drawRect(0.0F, m / 2, this.viewWidth, m, this.paint);
		}
		if (j != 0) {
			// The bottom mirrors the top: the same three steps measured up from viewHeight.
			LinearGradient localLinearGradient4 = new LinearGradient(n, this.viewHeight - m / 3, n, this.viewHeight, -1426063361, -1, Shader.TileMode.CLAMP);
			this.paint.setShader(localLinearGradient4);
			paramCanvas.drawRect(0.0F, this.viewHeight - m / 3, this.viewWidth, this.viewHeight, this.paint);
			LinearGradient localLinearGradient5 = new LinearGradient(n, this.viewHeight - m / 2, n, this.viewHeight - m / 3, 1728053247, -1426063361, Shader.TileMode.CLAMP);
			this.paint.setShader(localLinearGradient5);
			paramCanvas.drawRect(0.0F, this.viewHeight - m / 2, this.viewWidth, this.viewHeight - m / 3, this.paint);
			LinearGradient localLinearGradient6 = new LinearGradient(n, this.viewHeight - m, n, this.viewHeight - m / 2, 16777215, 1728053247, Shader.TileMode.CLAMP);
			this.paint.setShader(localLinearGradient6);
			paramCanvas.drawRect(0.0F, this.viewHeight - m, this.viewWidth, this.viewHeight - m / 2, this.paint);
		}
		// Drops the child reference so the view holds no row between draws.
		this.edgeChild = null;
	}
}
