/* The app's start: keeps the stack of pages shown, answers the navigator's events, and opens the
   first page, the great hall, whose buttons lead to the login and signup pages; once the server
   accepts either, the main page lists the user's homes. */
(function (root) {
  var navigator = Page.navigator;
  var pages = [];

  root.jalriro_server = JALRIRO_SERVER;

  function stackNames() {
    return _.map(pages, function (entry) { return entry.name; }).join('/');
  }

  /* Shows a page on top of the stack; handlers maps event names to functions; done runs once it
     shows. */
  function push(name, page, header, handlers, done) {
    page.setEventTrigger(function (event) {
      var handler = handlers[event];
      if (handler) {
        handler.apply(null, Array.prototype.slice.call(arguments, 1));
      } else {
        console.log('unhandled event ' + event + ' on ' + name);
      }
    });
    pages.push({name: name, page: page, header: header});
    navigator.setChild(page, pages.length > 1 ? 'slideleft' : 'none', header, done || null, stackNames());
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

  function alert(title, message) {
    navigator.showDialog(title, message, null, null, null, null, 'OK', null);
  }

  /* Posts the form to the server's API; once the server accepts it, the user is in, and the main
     page shows in place of the entry pages, so that Back from it leaves the app. */
  function enter(path, email, data, failure) {
    native_ajax({
      url: root.jalriro_server + '/api/' + JALRIRO_API + '/' + path,
      type: 'POST',
      data: data
    }, function (result) {
      setUserEmail(email);
      setUserToken(result && result.token);
      var gone = pages;
      pages = [];
      push('main', new Page.Main(), {title: 'Homes'}, {}, function () {
        _.each(gone, function (entry) { entry.page.dispose(); });
      }).setHomes((result && result.homes) || []);
    }, function (xhr) {
      alert(failure, xhr && xhr.status ?
        sprintf('The server answered: %d %s', xhr.status, xhr.statusText) :
        'The server could not be reached.');
    });
  }

  function login(email, password) {
    enter('login', email, {email: email, password: password}, 'Login failed');
  }

  /* The page leaves matching to its receiver: nothing is sent while a pair differs. */
  function signup(email, emailConfirm, password, passwordConfirm, optIn) {
    if (email !== emailConfirm) {
      alert('Sign up', 'The two emails do not match.');
    } else if (password !== passwordConfirm) {
      alert('Sign up', 'The two passwords do not match.');
    } else {
      enter('signup', email, {email: email, password: password, marketing_opt_in: optIn},
        'Signup failed');
    }
  }

  function serverPage(path) {
    return function () {
      navigator.openExternalURL(root.jalriro_server + path);
    };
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
        push('signup', new Page.Signup(), {title: 'Sign up'}, {
          signup: signup,
          'show-aup': serverPage('/aup'),
          'show-tos': serverPage('/tos'),
          'show-privacy': serverPage('/privacy')
        });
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
