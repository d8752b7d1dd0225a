/* Price extractor, loaded into the retail browser's WebView as a javascript: URL. Once the page is
   given a currency (window.jalriro.currency = 'USD'), it looks for the first price in that currency
   in the page's text and offers two links: bookmarking that price (jalriro-price:/<n>) and refining
   the search (jalriro-refine:/), which BrowserPage picks up as it loads them. */
(function () {
  var symbols = {USD: '$', CAD: '$', AUD: '$', EUR: '\u20ac', GBP: '\u00a3', JPY: '\u00a5'};

  function findPrice(text, currency) {
    var symbol = symbols[currency] || currency;
    var escaped = symbol.replace(/[$]/g, '\\$');
    var pattern = new RegExp('(?:' + escaped + '|' + currency + ')\\s*([0-9][0-9,]*(?:\\.[0-9]{1,2})?)');
    var match = pattern.exec(text);
    return match ? parseFloat(match[1].replace(/,/g, '')) : null;
  }

  function link(label, href) {
    var a = document.createElement('a');
    a.href = href;
    a.textContent = label;
    a.style.cssText = 'display:block;padding:12px;margin:4px;background:#fc4d00;color:#fff;' +
      'font:bold 16px sans-serif;text-align:center;text-decoration:none;';
    return a;
  }

  function scan(currency) {
    var old = document.getElementById('jalriro-bar');
    if (old) old.parentNode.removeChild(old);
    var bar = document.createElement('div');
    bar.id = 'jalriro-bar';
    bar.style.cssText = 'position:fixed;left:0;right:0;bottom:0;z-index:2147483647;';
    var price = findPrice(document.body ? document.body.innerText : '', currency);
    if (price !== null) {
      bar.appendChild(link('Bookmark ' + (symbols[currency] || currency) + price.toFixed(2),
        'jalriro-price:/' + price));
    }
    bar.appendChild(link('Refine search', 'jalriro-refine:/'));
    document.body.appendChild(bar);
  }

  var state = {};
  window.jalriro = {findPrice: findPrice};
  Object.defineProperty(window.jalriro, 'currency', {
    get: function () { return state.currency; },
    set: function (currency) { state.currency = currency; scan(currency); }
  });
})();
