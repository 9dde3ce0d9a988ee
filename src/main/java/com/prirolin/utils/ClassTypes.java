/*
 * Maps each constant to a Fragment subclass: the four DT_ constants to the DGC fragments and the
 * six CT_ constants to the coupon fragments, so a caller can get a fragment class from a constant.
 */
package com.prirolin.utils;

import androidx.fragment.app.Fragment;

import com.prirolin.fragment.CouponAll;
import com.prirolin.fragment.CouponFavorite;
import com.prirolin.fragment.CouponHotDeals;
import com.prirolin.fragment.CouponNearBy;
import com.prirolin.fragment.CouponUserDeals;
import com.prirolin.fragment.DGCAll;
import com.prirolin.fragment.DGCFavorite;
import com.prirolin.fragment.DGCFeatured;
import com.prirolin.fragment.DGCNearBy;
import com.prirolin.fragment.MyCoupon;

public enum ClassTypes {
    DT_0(DGCFeatured.class),
    DT_1(DGCFavorite.class),
    DT_2(DGCNearBy.class),
    DT_3(DGCAll.class),
    CT_0(CouponUserDeals.class),
    CT_1(CouponHotDeals.class),
    CT_2(CouponAll.class),
    CT_3(CouponFavorite.class),
    CT_4(CouponNearBy.class),
    CT_5(MyCoupon.class);

    Class<? extends Fragment> classType;

    ClassTypes(Class<? extends Fragment> className) {
        this.classType = className;
    }

    /**
     * Returns the Class object fixed by the constructor, not a name string; the field is also
     * package-visible.
     */
    public Class<? extends Fragment> getClassName() {
        return classType;
    }
}
