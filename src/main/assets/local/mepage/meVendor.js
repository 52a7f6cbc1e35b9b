/* Shared helpers of the "me" page: wrappers around the native "redcore" bridge. */
var meVendor = {
  personalInfo: function () {
    try { return JSON.parse(window.redcore.personalInfo()); } catch (e) { return {}; }
  },
  userAvatarTapped: function () { window.redcore.userAvatarTapped(); },
  settingOperation: function (ops) { window.redcore.settingOperation(ops); },
  openSettings: function () { window.redcore.openSettings(); },
  safeExit: function () { window.redcore.safeExit(); },
  autoUpdate: function (open) { window.redcore.autoUpdate(!!open); },
  openDeveloper: function () { window.redcore.openDeveloper(); },
  checkVersion: function () { window.redcore.checkVersion(); }
};
