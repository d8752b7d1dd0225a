/* Build constants of this build, shown on the about page. JALRIRO_SERVER is the Jalriro server the
   app talks to: the setting "jalriro_server" in localStorage, else this machine. */
var JALRIRO_BUILD = '109';
var JALRIRO_GIT_DESCRIBE = 'v3.5.2';
var JALRIRO_TIMESTAMP = '2026-12-14T00:00:00Z';
var JALRIRO_SERVER = localStorage.getItem('jalriro_server') || 'http://localhost:8080';
var JALRIRO_API = 'v6';
