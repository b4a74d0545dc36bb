// 图片点击交给客户端显示，资源目录为{#rootpath}
var rootpath = "{#rootpath}";
function showImage(name) { if (window.imagestool) imagestool.showimages(name); }
