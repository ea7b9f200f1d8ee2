/*
 * Plain holder filled in one step by the constructor, whose parameter order differs from the field
 * order; audio_name is stored as AudioName.
 */
package ir.drararia.SmartQuranStudent;

public class Matn {
	public int AyeNumbe,Page,Joz,Hizb,soorenumber;
	public String Txt,Tarjome,AudioName;
	
	public  Matn(int SooreNumber,int AyeNumber,String Text,String Tarjome,int Page,String audio_name,int Joz,int Hizb)
	{
		this.soorenumber=SooreNumber;
		this.AyeNumbe=AyeNumber;
		this.Txt=Text;
		this.Tarjome=Tarjome;
		this.Page=Page;
		this.AudioName=audio_name;
		this.Joz=Joz;
		this.Hizb=Hizb;
	}
}
