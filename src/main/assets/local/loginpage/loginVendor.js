/* Shared helpers of the login page: wrappers around the native "redcore" bridge. */
var loginVendor = {
  companyInfo: function () {
    try { return JSON.parse(window.redcore.companyInfo()); } catch (e) { return {}; }
  },
  login: function (userName, password) { window.redcore.login(userName, password); },
  backToEnterCodePage: function () { window.redcore.backToEnterCodePage(); },
  applyTheme: function (color) {
    if (!color) return;
    var els = document.querySelectorAll('.theme-bg');
    for (var i = 0; i < els.length; i++) els[i].style.backgroundColor = color;
    els = document.querySelectorAll('.theme-fg');
    for (i = 0; i < els.length; i++) els[i].style.color = color;
  }
};
