/* Stand-in for the web engine's native library (libxwalkcore.so) that XCloudSDKManager loads at start:
   an empty shared library, built for this machine by build/android-build.sh, so that System.loadLibrary
   succeeds. The engine itself is not rebuilt (pages run on the XWalkView stand-in in stubs/sdk). */
