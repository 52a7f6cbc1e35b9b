/* Shared helpers of the contacts page: wrappers around the native "redcore" bridge. */
var addressBookVendor = {
  userInfo: function () {
    try { return JSON.parse(window.redcore.userInfo()); } catch (e) { return {}; }
  },
  setCanDropDownRefresh: function (can) { window.redcore.setCanDropDownRefresh(!!can); },
  stopRefresh: function () { window.redcore.clientStopRefresh(); },
  startMessage: function (uuid) { window.redcore.startMessage(uuid); },
  startGroupMessage: function (groupId) { window.redcore.startGroupMessage(groupId); }
};
