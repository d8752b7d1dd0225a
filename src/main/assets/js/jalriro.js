/* The app's start: keeps the stack of pages shown, answers the navigator's events, and opens the
   first page, the great hall, whose buttons lead to the login and signup pages. */
(function (root) {
  var navigator = Page.navigator;
  var pages = [];

  root.jalriro_server = JALRIRO_SERVER;

  function stackNames() {
    return _.map(pages, function (entry) { return entry.name; }).join('/');
  }

  /* Shows a page on top of the stack; handlers maps event names to functions. */
  function push(name, page, header, handlers) {
    page.setEventTrigger(function (event) {
      var handler = handlers[event];
      if (handler) {
        handler.apply(null, Array.prototype.slice.call(arguments, 1));
      } else {
        console.log('unhandled event ' + event + ' on ' + name);
      }
    });
    pages.push({name: name, page: page, header: header});
    navigator.setChild(page, pages.length > 1 ? 'slideleft' : 'none', header, null, stackNames());
    return page;
  }

  /* Shows the page before the current one, or leaves the app from the first page. */
  function back() {
    if (pages.length <= 1) {
      navigator.exit();
      return;
    }
    var gone = pages.pop();
    var entry = _.last(pages);
    navigator.setChild(entry.page, 'slideright', entry.header, function () { gone.page.dispose(); },
      stackNames());
  }

  function login(email, password) {
    native_ajax({
      url: root.jalriro_server + '/api/' + JALRIRO_API + '/login',
      type: 'POST',
      data: {email: email, password: password}
    }, function (result) {
      setUserEmail(email);
      setUserToken(result && result.token);
    }, function (xhr, status) {
      navigator.showDialog('Login failed', sprintf('The server answered: %s', status),
        null, null, null, null, 'OK', null);
    });
  }

  function greatHall() {
    return push('great-hall', new Page.GreatHall(), null, {
      login: function () {
        push('login', new Page.Login(), {title: 'Log in'}, {
          login: login,
          'forgot-password': function (email) {
            navigator.openExternalURL(root.jalriro_server + '/password/reset?email=' +
              encodeURIComponent(email));
          }
        });
      },
      signup: function () {
        push('signup', new Page.Signup(), {title: 'Sign up'}, {});
      }
    });
  }

  navigator.setEventTrigger(function (event) {
    if (event === 'back') {
      back();
    }
  });
  navigator.setUriHandler(function (path, query) {
    console.log('uri ' + path);
  });
  setJalriroVersion({revision: JALRIRO_GIT_DESCRIBE, api: JALRIRO_API});

  root.jalriro = {push: push, back: back};
  greatHall();
})(this);
