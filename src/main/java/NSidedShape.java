/**
 * Picture element that also reports an integer N through getN.
 */
interface NSidedShape extends PictureElement {

  int getN();

}
