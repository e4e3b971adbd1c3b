// The AI reading page's script (Util.genAiReadingLocalHtml, PannelAiReadingDetail.genHtml): each
// paragraph's buttons go to window.I3UEUD with the paragraph's index, and the app's calls show
// the playing paragraph, its voice's state, pictures, the video and lit-up words.
function paragraph(index) {
    return $('#read-con .paragraph').eq(index);
}

function indexOf(el) {
    return $('#read-con .paragraph').index($(el).closest('.paragraph'));
}

// each paragraph knows its index, as the app counts them
function appendPlayParagraphVoiceBt() {
    $('#read-con .paragraph').each(function (i) {
        $(this).attr('data-index', i);
    });
}

// every English word becomes a span, so that a tap gives the word
function wrapSpan(id) {
    $('#' + id + ' .en').each(function () {
        var text = $(this).text();
        $(this).html(text.split(/(\s+)/).map(function (part) {
            return /^\s*$/.test(part) ? part : '<span>' + $('<div>').text(part).html() + '</span>';
        }).join(''));
    });
}

function play_word() {
    var word = $(this).text().replace(/^[^A-Za-z]+|[^A-Za-z]+$/g, '');
    if (word) window.I3UEUD.playWord(word);
}

function show_zh() {
    $(this).closest('.paragraph').children('.zh').toggle();
}

function show_title_zh() {
    $(this).closest('.title').children('.zh').toggle();
}

function gen_image() {
    var p = $(this).closest('.paragraph');
    var img = p.children('img.image');
    window.I3UEUD.gen_image(indexOf(this), p.children('.en').text(), img.is(':visible') ? img.attr('src') : '');
}

function gen_video() {
    window.I3UEUD.gen_video();
}

function playParagraphVoice() {
    window.I3UEUD.playParagraphVoice(indexOf(this), $(this).closest('.paragraph').children('.en').text());
}

function deleteParagraphVoice() {
    window.I3UEUD.deleteParagraphVoice(indexOf(this));
}

function toCurP(index) {
    $('#read-con .paragraph').removeClass('cur');
    var p = paragraph(index).addClass('cur');
    if (p.length) window.scrollTo(0, p.offset().top - 40);
}

function TTS_start(index) {
    paragraph(index).find('.show-progressBar').show();
}

function TTS_finish(index) {
    paragraph(index).find('.show-progressBar').hide();
    paragraph(index).find('.show-pause').show();
}

function TTS_error(index) {
    paragraph(index).find('.show-progressBar, .show-pause').hide();
    paragraph(index).find('.show-info').text('语音失败').show();
}

function highlightWord(word) {
    if (!word || /^OK\//.test(word)) return;
    var lower = word.toLowerCase();
    $('#read-con .en span').each(function () {
        if ($(this).text().replace(/^[^A-Za-z]+|[^A-Za-z]+$/g, '').toLowerCase() === lower) $(this).addClass('highlight');
    });
}

function unHighlightWord() {
    $('#read-con .highlight').removeClass('highlight');
}

function show_image(index, url) {
    paragraph(index).children('img.image').attr('src', url).show();
}

function show_image_progressBar(index) {
    paragraph(index).find('.show-progressBar').show();
}

function hide_image_progressBar_and_dot(index) {
    paragraph(index).find('.show-progressBar, .show-pause').hide();
}

function show_image_dot(index) {
    paragraph(index).find('.show-progressBar').hide();
    paragraph(index).find('.show-pause').show();
}

function show_video(url) {
    $('#read-con .video-container').show();
    $('#myVideo').attr('src', url);
}

function show_video_progressBar() {
    $('#read-con .title .show-progressBar').show();
}

function hide_video_progressBar_and_dot() {
    $('#read-con .title .show-progressBar, #read-con .title .show-pause').hide();
}

function show_video_dot() {
    $('#read-con .title .show-progressBar').hide();
    $('#read-con .title .show-pause').show();
}

window.onerror = function (message) {
    if (window.I3UEUD) window.I3UEUD.error(String(message));
};
