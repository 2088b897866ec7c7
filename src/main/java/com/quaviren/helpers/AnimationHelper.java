package com.quaviren.helpers;

public class AnimationHelper {
}
