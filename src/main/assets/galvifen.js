// The reader's page script for local pages (Util.genNovelLocalHtml, genDictLocalHtml): the app
// appends paragraphs and asks whether they still fit the screen, changes the font size and lights
// up words; a tap on [CN] shows a paragraph's translation. Answers go to window.I3UEUD.
function append_p(html) {
    $('#read-con').append(html);
}

function removeLastP() {
    $('#read-con').children().last().remove();
}

// "1" while the content fits the screen, "0" once it runs past it
function getContentHeight() {
    var fits = document.getElementById('read-con').scrollHeight <= window.innerHeight;
    window.I3UEUD.getContentHeight(fits ? '1' : '0');
}

function changeFontSize(size) {
    $('#read-con').css('font-size', size + 'px');
}

// Marks every whole-word occurrence of word in the page's text; "OK/total/new" ends a run.
function highlightWord(word) {
    if (!word || /^OK\//.test(word)) return;
    var pattern = new RegExp('\\b(' + word.replace(/[.*+?^${}()|[\]\\]/g, '\\$&') + ')\\b', 'g');
    var walker = document.createTreeWalker(document.getElementById('read-con'), NodeFilter.SHOW_TEXT);
    var nodes = [];
    while (walker.nextNode()) {
        var parent = walker.currentNode.parentNode;
        if (!$(parent).hasClass('highlight') && !$(parent).closest('.zh').length) nodes.push(walker.currentNode);
    }
    nodes.forEach(function (node) {
        if (!pattern.test(node.nodeValue)) return;
        pattern.lastIndex = 0;
        var span = document.createElement('span');
        span.innerHTML = $('<div>').text(node.nodeValue).html().replace(pattern, '<span class="highlight">$1</span>');
        node.parentNode.replaceChild(span, node);
    });
}

function unHighlightWord() {
    $('#read-con .highlight').contents().unwrap();
}

$(document).on('click', '#read-con .cn', function () {
    $(this).siblings('.zh').toggle();
});

window.onerror = function (message) {
    if (window.I3UEUD) window.I3UEUD.jsError(String(message));
};
