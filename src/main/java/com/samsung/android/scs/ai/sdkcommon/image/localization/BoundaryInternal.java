/*
 * A Parcelable tree of blocks, each holding a Rect, an int type and a list of child blocks. Blocks
 * are written depth-first: four Rect ints, the type, the child count and then each child in turn.
 * fromParcel reads the same sequence back and rebuilds the same shape. For example, a root with
 * one childless child takes 12 ints: 6 for the root (count 1) and 6 for the child (count 0).
 */
package com.samsung.android.scs.ai.sdkcommon.image.localization;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BoundaryInternal implements Parcelable {

    /**
     * Only fromParcel uses this constructor, filling the fields directly afterwards.
     */
    private BoundaryInternal() {
    }

    /**
     * Stores the given references as they are, and the list may be null.
     */
    public BoundaryInternal(Rect rect, int type, List<BoundaryInternal> list) {
        this.blockRect = rect;
        this.blockType = type;
        this.childBlocks = list;
    }

    public static final Parcelable.Creator<BoundaryInternal> CREATOR = new Parcelable.Creator<BoundaryInternal>() {
        @Override
        public BoundaryInternal createFromParcel(Parcel in) {
            return BoundaryInternal.fromParcel(in);
        }

        @Override
        public BoundaryInternal[] newArray(int size) {
            return new BoundaryInternal[size];
        }
    };

    private Rect blockRect;
    private int blockType;
    private List<BoundaryInternal> childBlocks;

    public Rect getBlockRect() {
        return blockRect;
    }

    public int getBlockType() {
        return blockType;
    }

    public List<BoundaryInternal> getChildBlocks() {
        return childBlocks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBlock(dest, this);
    }

    /**
     * Reads blocks from {@link Parcel} recursively and returns converted
     * {@link BoundaryInternal}.
     *
     * @param p {@link Parcel} contains blocks to read
     * @return converted {@link BoundaryInternal}
     */
    private static BoundaryInternal fromParcel(Parcel p) {
        BoundaryInternal block = new BoundaryInternal();
        // Java evaluates arguments left to right, so the four reads land in left, top, right,
        // bottom order, matching writeBlock.
        block.blockRect = new Rect(p.readInt(), p.readInt(), p.readInt(), p.readInt());
        block.blockType = p.readInt();
        // A count of 0 or less skips the loop and leaves an empty list, so a null child list comes
        // back as an empty one after a round trip.
        int childSize = p.readInt();
        List<BoundaryInternal> list = new ArrayList<>();
        for (int i = 0; i < childSize; i++) {
            // Each child is read completely, including its own children, before the next sibling.
            list.add(fromParcel(p));
        }
        block.childBlocks = list;
        return block;
    }

    /**
     * Writes blocks to {@link Parcel} recursively.
     *
     * @param p {@link Parcel}
     */
    private void writeBlock(Parcel p, BoundaryInternal block) {
        // The block is passed in rather than taken from this so the method can recurse into
        // children; a null blockRect throws NullPointerException here.
        p.writeInt(block.blockRect.left);
        p.writeInt(block.blockRect.top);
        p.writeInt(block.blockRect.right);
        p.writeInt(block.blockRect.bottom);
        p.writeInt(block.blockType);
        if (block.childBlocks != null) {
            p.writeInt(block.childBlocks.size());
            if (block.childBlocks.size() > 0) {
                for (BoundaryInternal child : block.childBlocks) {
                    writeBlock(p, child);
                }
            }
        } else {
            // A null child list is written as a count of 0, indistinguishable from an empty list.
            p.writeInt(0);
        }
    }
}
