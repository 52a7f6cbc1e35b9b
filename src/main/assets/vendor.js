/* Stand-in for the shared script library that the home-page packages load as vendor.js; the server packages bring their own. */
