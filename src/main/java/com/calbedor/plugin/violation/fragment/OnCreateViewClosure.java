/*
 * Around-closure that runs a fragment's real view creation. state holds the fragment, inflater,
 * container, saved state and join point in that order. run calls
 * VioDetailPicFragment.createRootView when the first slot is that type, and VioDetailMapFragment's
 * otherwise.
 */
package com.calbedor.plugin.violation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnCreateViewClosure extends AroundClosure {
    public OnCreateViewClosure(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        if (state[0] instanceof VioDetailPicFragment) {
            return VioDetailPicFragment.createRootView((VioDetailPicFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
        }
        VioDetailMapFragment fragment = (VioDetailMapFragment) state[0];
        return VioDetailMapFragment.createRootView(fragment, (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
    }
}
