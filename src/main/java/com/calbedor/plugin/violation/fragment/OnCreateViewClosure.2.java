package com.calbedor.plugin.violation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnCreateViewClosure extends AroundClosure{
      public OnCreateViewClosure(Object[] state) {
         super(state);
      }
            
      /**
       * args is ignored; every value comes from the state captured in onCreateView, in that index
       * order.
       */
      public Object run(Object[] args) {
         Object[] state = (Object[]) this.state;
         VioDetailPicFragment fragment = (VioDetailPicFragment) state[0];
         LayoutInflater inflater = (LayoutInflater) state[1];
         ViewGroup container = (ViewGroup) state[2];
         Bundle savedInstanceState = (Bundle) state[3];
         JoinPoint thisJoinPoint = (JoinPoint) state[4];
        return VioDetailPicFragment.createRootView(fragment,inflater,container,savedInstanceState,thisJoinPoint);
      }
    }
