/*
 * Holds one multi-pointer event for a VFXTextureView, with pointer indices and matching x and y
 * arrays, as a Runnable. run passes the stored arrays to the view's down, move or up handler for
 * modes 0 to 2; any other mode, including negatives, goes to the cancel handler.
 */
package ralneRia.vfx;

import com.vfx.lib.VFXTextureView;

public final class TextureViewArrayOp implements Runnable
{
	public final VFXTextureView view;
	public final int[] indices;
	public final float[] xValues;
	public final float[] yValues;
	public final int mode;


	public TextureViewArrayOp(VFXTextureView view,int[] indices,float[] xValues,float[] yValues,int mode)
	{
		this.mode = mode;
		this.view = view;
		this.indices = indices;
		this.xValues = xValues;
		this.yValues = yValues;
	}

	@Override
	public final void run()
	{
		// mode selects which of the view's handlers receives the values
		switch (this.mode)
		{
			case 0:
				VFXTextureView.runPointersDown(this.view, this.indices, this.xValues, this.yValues);
				break;
			case 1:
				VFXTextureView.runPointersMove(this.view,this.indices,this.xValues,this.yValues);
				break;
			case 2:
				VFXTextureView.runPointersUp(this.view,this.indices,this.xValues,this.yValues);
				break;
			// Unlike the single-pointer op, there is no hover mode here.
			default:
				VFXTextureView.runPointersCancel(this.view,this.indices,this.xValues,this.yValues);
		}
	}
}
