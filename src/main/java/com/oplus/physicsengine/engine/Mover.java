/*
 * Holds the settings for one object moved by the physics engine: its frame, shape, constraint
 * mode, damping, active area and fling flag. It also carries link state (body, hook position,
 * linked flag) that only code in this package can read or set, through the package-private
 * accessors. Setters store the Rect and Body references they are given, so later changes the
 * caller makes to those objects show through the getters. The nested Builder fills one Mover and
 * hands back that same instance. setSettledConstraintPosition also switches the constraint type to
 * 4, so a later setConstraintType call overrides it.
 */
package com.oplus.physicsengine.engine;

import android.graphics.Rect;

import com.oplus.physicsengine.common.Vector2D;
import com.oplus.physicsengine.dynamics.Body;

import ralneRia.util.TextBuilder;

public class Mover {
    public static final int CONSTRAINT_TYPE_ATTACH_ON_BOUNDS_SIDE = 2;
    public static final int CONSTRAINT_TYPE_ATTACH_ON_CORNERS = 3;
    public static final int CONSTRAINT_TYPE_ATTACH_ON_SETTLED_POINT = 4;
    /**
     * NO_LIMIT is the default held in mConstraintType until a setter changes it.
     */
    public static final int CONSTRAINT_TYPE_NO_LIMIT = 1;
    public enum BaseShape { RECTANGLE,
        CIRCLE
    }
    private Object mAuthor = null;
    private Body mBody = null;
    private Rect mFrame = new Rect();
    private BaseShape mShape = BaseShape.RECTANGLE;
    private int mConstraintType = CONSTRAINT_TYPE_NO_LIMIT;
    /**
     * Default bounds-side value; toString prints it through Bound.boundsSideToString rather than
     * as a raw int.
     */
    private int mBoundsSide = 15;
    /**
     * Stays -1.0f until setLinearDamping or the Builder's setLinearDampingRatio stores a value.
     */
    private float mLinearDamping = -1.0f;
    private Rect mActiveRect = new Rect();
    private boolean mEnableFling = true;
    private boolean mEnableOverBounds = true;
    private boolean mHasLinkedToBody = false;
    /**
     * Null until setSettledConstraintPosition runs, so getSettledConstraintPosition returns null
     * before then.
     */
    private Vector2D mConstraintPosition;
    /**
     * Final and changed in place by setHookPosition, so a Vector2D obtained from getHookPosition
     * keeps tracking later updates.
     */
    private final Vector2D mHookPosition = new Vector2D(0.0f, 0.0f);

    public Rect getActiveRect() {
        return this.mActiveRect;
    }

    public Object getAuthor() {
        return this.mAuthor;
    }

    Body getBody() {
        return this.mBody;
    }

    int getBoundsSide() {
        return this.mBoundsSide;
    }

    public int getConstraintType() {
        return this.mConstraintType;
    }

    public Rect getFrame() {
        return this.mFrame;
    }

    Vector2D getHookPosition() {
        return this.mHookPosition;
    }

    public float getLinearDamping() {
        return this.mLinearDamping;
    }

    public Vector2D getSettledConstraintPosition() {
        return this.mConstraintPosition;
    }

    public BaseShape getShape() {
        return this.mShape;
    }

    public boolean isEnableFling() {
        return this.mEnableFling;
    }

    boolean isLinkedToBody() {
        return this.mHasLinkedToBody;
    }

    public void setActiveRect(Rect rect) {
        // Stores the caller's Rect as is; a null replaces the default empty Rect and is printed as
        // "null" by toString.
        this.mActiveRect = rect;
    }

    public void setAuthor(Object author) {
        this.mAuthor = author;
    }

    public void setBody(Body body) {
        this.mBody = body;
    }

    public void setBoundsSide(int boundsSide) {
        this.mBoundsSide = boundsSide;
    }

    public void setConstraintType(int constraintType) {
        this.mConstraintType = constraintType;
    }

    public void setEnableFling(boolean enableFling) {
        this.mEnableFling = enableFling;
    }

    public void setFrame(Rect rect) {
        // Like setActiveRect, this keeps the caller's reference, so editing that Rect afterwards
        // changes this frame too.
        this.mFrame = rect;
    }

    void setHookPosition(float x, float y) {
        this.mHookPosition.set(x, y);
    }

    public void setLinearDamping(float linearDamping) {
        this.mLinearDamping = linearDamping;
    }

    void setLinkedToBody(boolean linked) {
        this.mHasLinkedToBody = linked;
    }

    /**
     * Each call builds a new Vector2D, so a position returned earlier is not altered. It also
     * forces type 4; a later setConstraintType changes the type but leaves the stored position.
     */
    public void setSettledConstraintPosition(float x, float y) {
        this.mConstraintPosition = new Vector2D(x, y);
        this.mConstraintType = CONSTRAINT_TYPE_ATTACH_ON_SETTLED_POINT;
    }

    public void setShape(BaseShape baseShape) {
        this.mShape = baseShape;
    }

    @Override
    public String toString() {
        // Lists every field, including those with no public getter, and ends with hashCode() so
        // that two movers with equal fields can still be told apart in logs.
        StringBuilder builder = TextBuilder.newBuilder("Mover{author=");
        builder.append(this.mAuthor);
        builder.append(", body=");
        builder.append(this.mBody);
        builder.append(", frame=");
        builder.append(this.mFrame);
        builder.append(", shape=");
        builder.append(this.mShape);
        builder.append(", constraintType=");
        builder.append(this.mConstraintType);
        builder.append(", linearDamping=");
        builder.append(this.mLinearDamping);
        builder.append(", activeRect=");
        builder.append(this.mActiveRect);
        builder.append(", enableFling=");
        builder.append(this.mEnableFling);
        builder.append(", enableOverBounds=");
        builder.append(this.mEnableOverBounds);
        builder.append(", hasLinkedToBody=");
        builder.append(this.mHasLinkedToBody);
        builder.append(", constraintPosition=");
        builder.append(this.mConstraintPosition);
        builder.append(", hookPosition=");
        builder.append(this.mHookPosition);
        builder.append(", boundsSide=");
        builder.append(Bound.boundsSideToString(this.mBoundsSide));
        builder.append("}@");
        builder.append(hashCode());
        return builder.toString();
    }

    /**
     * Each setter forwards to the matching Mover setter and returns this for chaining. No field is
     * checked, so unset fields keep the Mover defaults.
     */
    public final static class Builder {
        /**
         * Created once per Builder, so every build call and every setter works on this single
         * object.
         */
        private final Mover mMover = new Mover();

        public Builder setAuthor(Object author) {
            this.mMover.setAuthor(author);
            return this;
        }

        public Builder setBoundsSide(int boundsSide) {
            this.mMover.setBoundsSide(boundsSide);
            return this;
        }

        public Builder setFrame(Rect rect) {
            this.mMover.setFrame(rect);
            return this;
        }

        public Builder setConstraintType(int constraintType) {
            this.mMover.setConstraintType(constraintType);
            return this;
        }

        public Builder setShape(BaseShape baseShape) {
            this.mMover.setShape(baseShape);
            return this;
        }

        public Builder setSettledConstraintPosition(float x, float y) {
            this.mMover.setSettledConstraintPosition(x, y);
            return this;
        }

        /**
         * The ratio is stored unchanged as the mover's linear damping.
         */
        public Builder setLinearDampingRatio(float linearDampingRatio) {
            this.mMover.setLinearDamping(linearDampingRatio);
            return this;
        }

        public Builder setEnableFling(boolean enableFling) {
            this.mMover.setEnableFling(enableFling);
            return this;
        }

        public Builder setActiveRect(Rect rect) {
            this.mMover.setActiveRect(rect);
            return this;
        }

        /**
         * Returns the same instance on every call, so setters called on the Builder after build
         * still change the Mover that was returned.
         */
        public Mover build() {
            return this.mMover;
        }
    }
}
