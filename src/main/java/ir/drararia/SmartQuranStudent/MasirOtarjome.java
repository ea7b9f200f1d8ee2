/*
 * Plain holder filled in one step by the constructor; note that the parameters come as Masir then
 * Tarjome, the reverse of the field order.
 */
package ir.drararia.SmartQuranStudent;

public class MasirOtarjome {
	public String tarjome,masir;
	public int AyeNumbe,SooreNumber,Joz,Hizb;
	public String AudioFileName;
	
	public  MasirOtarjome(String Masir,String Tarjome,int AyeNumber,String AudioFileName,int SooreNumber,int Joz,int Hizb)
	{
		this.tarjome=Tarjome;
		this.masir=Masir;
		this.AyeNumbe=AyeNumber;
		this.AudioFileName=AudioFileName;
		this.SooreNumber =SooreNumber;
		this.Joz=Joz;
		this.Hizb=Hizb;
	}
}
