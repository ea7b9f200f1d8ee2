/*
 * Plain holder of four public strings that start empty and are set together by the constructor.
 */
package ir.drararia.SmartQuranStudent;

public class Mahsulat {
	public String AxEsm="",URL="",Titr="",Matn="";

	public Mahsulat(String AxEsm, String URL, String Titr, String Matn) {
		this.AxEsm = AxEsm;
		this.URL = URL;
		this.Titr = Titr;
		this.Matn = Matn;
	}

}
