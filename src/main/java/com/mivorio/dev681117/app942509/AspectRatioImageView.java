package com.mivorio.dev681117.app942509;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView that sizes itself to keep the aspect ratio of its drawable.
 * Flag bit 1 adapts the height to the width, flag bit 2 the width to the height,
 * both together fit the drawable into the available space.
 * The available space can be limited by an ancestor view, scaled by the width and height factors.
 */
public class AspectRatioImageView extends ImageView
{
    private final boolean  widthMatchFlag;
    private final boolean  heightMatchFlag;
    private final int      ratioViewId;
    private final double   widthFactor, heightFactor;


    public AspectRatioImageView(final Context context, final AttributeSet attrs) { this(context, attrs, 0); }

    public AspectRatioImageView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        final TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // aspectFlags holds the flag bits: 0x01 sets the width flag and 0x02 the height flag. With
        // the default of 0 neither is set, and the view measures like a plain ImageView.
        this.widthMatchFlag   = (style.getInt(R.styleable.AspectRatioImageView_aspectFlags, 0) & 0x01) == 0x01;
        this.heightMatchFlag  = (style.getInt(R.styleable.AspectRatioImageView_aspectFlags, 0) & 0x02) == 0x02;
        // -1 means no ancestor is referenced, and the size limit below is skipped.
        this.ratioViewId      = style.getResourceId(R.styleable.AspectRatioImageView_ratioView, -1);
        this.widthFactor      = style.getFloat(R.styleable.AspectRatioImageView_widthFactor, 1);
        this.heightFactor     = style.getFloat(R.styleable.AspectRatioImageView_heightFactor, 1);
        style.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Space taken by the padding.
        final int hsum = this.getPaddingLeft() + this.getPaddingRight();
        final int vsum = this.getPaddingTop()  + this.getPaddingBottom();

        // Start from the available size, less the padding.
        double  availableWidth = MeasureSpec.getSize(widthMeasureSpec)  - hsum;
        double  availableHeight = MeasureSpec.getSize(heightMeasureSpec) - vsum;

        // Limit the available size by the referenced ancestor's size, scaled by the factors.
        if (this.ratioViewId != -1  &&  (this.widthFactor != 1 || this.heightFactor != 1)) {
            View parent = (View) this.getParent();

            // Walks up the ancestors until the first view with the matching id or the root. Only
            // that first match is used.
            while (true) {
                if (parent == null) {
                    break;
                } else if (parent.getId() == this.ratioViewId) {
                    final ViewGroup.LayoutParams p = parent.getLayoutParams();

                    if (p != null) {
                        // An explicit layout size wins over the measured size. Example: layout
                        // width 400, factor 0.5, padding 20 gives a limit of 180.
                        final double  parentWidth =
                                (p.width > 0 ? p.width : parent.getMeasuredWidth()) * this.widthFactor  - hsum,
                                parentHeight =
                                        (p.height > 0 ? p.height : parent.getMeasuredHeight()) * this.heightFactor - vsum;

                        // The ancestor can only shrink the available size. Non-positive limits are
                        // ignored.
                        if (parentWidth > 0  &&  availableWidth > parentWidth) {
                            availableWidth = parentWidth;
                        }
                        if (parentHeight > 0  &&  availableHeight > parentHeight) {
                            availableHeight = parentHeight;
                        }
                    }
                    break;
                } else {
                    // The root's parent is no View, so the walk ends there.
                    final ViewParent next = parent.getParent();
                    parent = next instanceof View ? (View) next : null;
                }
            }
        }

        // Get the image being placed.
        final Drawable  img = this.getDrawable();
        if (img != null) {
            // Fit the image into the available space, if both flags are set.
            if (this.widthMatchFlag  &&  this.heightMatchFlag) {
                final double  width = img.getIntrinsicWidth(), height = img.getIntrinsicHeight();

                if (width > 0  &&  height > 0) {
                    // The smaller scale keeps the whole drawable inside the space. Example:
                    // 200x100 drawable in 300x300 gives min(1.5, 3) = 1.5, so 300x150 plus
                    // padding. The + 0.5 rounds to the nearest pixel. Math.abs keeps the factor
                    // positive when padding exceeds the spec size.
                    final double factor = Math.min(Math.abs(availableWidth / width), Math.abs(availableHeight / height));
                    // Both results are forced EXACTLY, whatever modes the incoming specs had.
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec((int) (width * factor + 0.5) + hsum, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec((int) (height * factor + 0.5) + vsum, MeasureSpec.EXACTLY)
                    );
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }

            // Adapt the height to the width, if only the width flag is set.
            else if (this.widthMatchFlag) {
                final double width = img.getIntrinsicWidth();

                if (width > 0) // Otherwise the drawable has no intrinsic width.
                {
                    final double height = img.getIntrinsicHeight();

                    // The width spec passes through unchanged; only the height is derived.
                    // Example: 640x480 drawable and availableWidth 320 give height 240 plus vertical
                    // padding. If the width spec carries size 0, the height collapses to the
                    // padding.
                    super.onMeasure(
                            widthMeasureSpec,

                            MeasureSpec.makeMeasureSpec(
                                    (int) (height * availableWidth / width + 0.5) + vsum, MeasureSpec.EXACTLY
                            )
                    );
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }

            // Adapt the width to the height, if only the height flag is set.
            else if (this.heightMatchFlag) {
                final double height = img.getIntrinsicHeight();

                if (height > 0) // Otherwise the drawable has no intrinsic height.
                {
                    final double width = img.getIntrinsicWidth();

                    // Mirror of the width case. Example: 640x480 drawable and availableHeight 240 give
                    // width 320 plus horizontal padding.
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec(
                                    (int) (width * availableHeight / height + 0.5) + hsum, MeasureSpec.EXACTLY
                            ),

                            heightMeasureSpec
                    );
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }

            // Use the regular method for measuring the view, if no aspect ratio has been applied.
            else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        // Use the regular method for measuring the view, if no image is put into it.
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
