package lb.android;

public final class R {
	public static final class drawable {
		public static final int icmpmove = 0x7f02002b;
	}
	
	public static final class id {
		public static final int selected_view = 0x7f080000;
	}
	
	public static final class layout {
		public static final int main = 0x7f030012;
	}
	
	public static final class string {
		public static final int app_name = 0x7f040003;
	}
}
