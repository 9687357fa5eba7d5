// Stand-in for the Facebook Unity SDK's FBUnityPlayerActivity: the Unity activity, nothing more.
package com.facebook.unity;

import com.unity3d.player.UnityPlayerActivity;

public class FBUnityPlayerActivity extends UnityPlayerActivity {
}
