function loadImg(i) {
    var p = document.getElementById('p_' + i);
    if (p.getAttribute('state') == 1) return;
    p.setAttribute('state', 1);
    control.downloadImg(i);
}

function showImg(i, src) {
    document.getElementById('img_' + i).src = src;
    document.getElementById('p_' + i).style.display = 'none';
}
