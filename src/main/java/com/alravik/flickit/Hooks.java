package com.alravik.flickit;

// Empty start and stop hooks.
public class Hooks {
   /**
    * Both hooks do nothing, so callers can invoke them at any point.
    */
   public static void onStart(){}
   public static void onStop(){}
}
