/*
 * Fills the two short-to-short tables inherited from ShortMapping: initForward puts 143 entries
 * into forward, and initReverse puts 134 entries into reverse. Both methods write only through put
 * on the inherited fields. Both tables send 1 to 127, 200, 317, 1003, 2998 and 2999 to themselves.
 * In forward, keys 128 to 136 move onto 100 to 108 and key 137 moves onto 128, while 138 stays as
 * is, so each of 100 to 108 is reached from two keys. Reverse keeps only 128 and 138 from that
 * span and sends 128 back to 137.
 */
package unnamed;

/**
 * Declares no fields of its own; every entry it makes lands in the forward and reverse tables
 * declared in ShortMapping.
 */
public class ShortMapFiller extends ShortMapping {
	/**
	 * No key is put twice within this method, so the order of the blocks below does not change
	 * which value a key ends up with.
	 */
	@Override
	public void initForward() {
		// Ids 1 to 127 map to themselves. Every value here, and every literal in this file, lies
		// far below the short maximum of 32767, so none of the (short) casts changes a number.
		this.forward.put((short)1, (short)1);
		this.forward.put((short)2, (short)2);
		this.forward.put((short)3, (short)3);
		this.forward.put((short)4, (short)4);
		this.forward.put((short)5, (short)5);
		this.forward.put((short)6, (short)6);
		this.forward.put((short)7, (short)7);
		this.forward.put((short)8, (short)8);
		this.forward.put((short)9, (short)9);
		this.forward.put((short)10, (short)10);
		this.forward.put((short)11, (short)11);
		this.forward.put((short)12, (short)12);
		this.forward.put((short)13, (short)13);
		this.forward.put((short)14, (short)14);
		this.forward.put((short)15, (short)15);
		this.forward.put((short)16, (short)16);
		this.forward.put((short)17, (short)17);
		this.forward.put((short)18, (short)18);
		this.forward.put((short)19, (short)19);
		this.forward.put((short)20, (short)20);
		this.forward.put((short)21, (short)21);
		this.forward.put((short)22, (short)22);
		this.forward.put((short)23, (short)23);
		this.forward.put((short)24, (short)24);
		this.forward.put((short)25, (short)25);
		this.forward.put((short)26, (short)26);
		this.forward.put((short)27, (short)27);
		this.forward.put((short)28, (short)28);
		this.forward.put((short)29, (short)29);
		this.forward.put((short)30, (short)30);
		this.forward.put((short)31, (short)31);
		this.forward.put((short)32, (short)32);
		this.forward.put((short)33, (short)33);
		this.forward.put((short)34, (short)34);
		this.forward.put((short)35, (short)35);
		this.forward.put((short)36, (short)36);
		this.forward.put((short)37, (short)37);
		this.forward.put((short)38, (short)38);
		this.forward.put((short)39, (short)39);
		this.forward.put((short)40, (short)40);
		this.forward.put((short)41, (short)41);
		this.forward.put((short)42, (short)42);
		this.forward.put((short)43, (short)43);
		this.forward.put((short)44, (short)44);
		this.forward.put((short)45, (short)45);
		this.forward.put((short)46, (short)46);
		this.forward.put((short)47, (short)47);
		this.forward.put((short)48, (short)48);
		this.forward.put((short)49, (short)49);
		this.forward.put((short)50, (short)50);
		this.forward.put((short)51, (short)51);
		this.forward.put((short)52, (short)52);
		this.forward.put((short)53, (short)53);
		this.forward.put((short)54, (short)54);
		this.forward.put((short)55, (short)55);
		this.forward.put((short)56, (short)56);
		this.forward.put((short)57, (short)57);
		this.forward.put((short)58, (short)58);
		this.forward.put((short)59, (short)59);
		this.forward.put((short)60, (short)60);
		this.forward.put((short)61, (short)61);
		this.forward.put((short)62, (short)62);
		this.forward.put((short)63, (short)63);
		this.forward.put((short)64, (short)64);
		this.forward.put((short)65, (short)65);
		this.forward.put((short)66, (short)66);
		this.forward.put((short)67, (short)67);
		this.forward.put((short)68, (short)68);
		this.forward.put((short)69, (short)69);
		this.forward.put((short)70, (short)70);
		this.forward.put((short)71, (short)71);
		this.forward.put((short)72, (short)72);
		this.forward.put((short)73, (short)73);
		this.forward.put((short)74, (short)74);
		this.forward.put((short)75, (short)75);
		this.forward.put((short)76, (short)76);
		this.forward.put((short)77, (short)77);
		this.forward.put((short)78, (short)78);
		this.forward.put((short)79, (short)79);
		this.forward.put((short)80, (short)80);
		this.forward.put((short)81, (short)81);
		this.forward.put((short)82, (short)82);
		this.forward.put((short)83, (short)83);
		this.forward.put((short)84, (short)84);
		this.forward.put((short)85, (short)85);
		this.forward.put((short)86, (short)86);
		this.forward.put((short)87, (short)87);
		this.forward.put((short)88, (short)88);
		this.forward.put((short)89, (short)89);
		this.forward.put((short)90, (short)90);
		this.forward.put((short)91, (short)91);
		this.forward.put((short)92, (short)92);
		this.forward.put((short)93, (short)93);
		this.forward.put((short)94, (short)94);
		this.forward.put((short)95, (short)95);
		this.forward.put((short)96, (short)96);
		this.forward.put((short)97, (short)97);
		this.forward.put((short)98, (short)98);
		this.forward.put((short)99, (short)99);
		// Values 100 to 108 from this identity run are also the targets of keys 128 to 136 further
		// down. A forward lookup of 103 and a forward lookup of 130 both yield 103.
		this.forward.put((short)100, (short)100);
		this.forward.put((short)101, (short)101);
		this.forward.put((short)102, (short)102);
		this.forward.put((short)103, (short)103);
		this.forward.put((short)104, (short)104);
		this.forward.put((short)105, (short)105);
		this.forward.put((short)106, (short)106);
		this.forward.put((short)107, (short)107);
		this.forward.put((short)108, (short)108);
		this.forward.put((short)109, (short)109);
		this.forward.put((short)110, (short)110);
		this.forward.put((short)111, (short)111);
		this.forward.put((short)112, (short)112);
		this.forward.put((short)113, (short)113);
		this.forward.put((short)114, (short)114);
		this.forward.put((short)115, (short)115);
		this.forward.put((short)116, (short)116);
		this.forward.put((short)117, (short)117);
		this.forward.put((short)118, (short)118);
		this.forward.put((short)119, (short)119);
		this.forward.put((short)120, (short)120);
		this.forward.put((short)121, (short)121);
		this.forward.put((short)122, (short)122);
		this.forward.put((short)123, (short)123);
		this.forward.put((short)124, (short)124);
		this.forward.put((short)125, (short)125);
		this.forward.put((short)126, (short)126);
		this.forward.put((short)127, (short)127);
		
		// Keys 128 to 134 shift down onto 101 to 106 and then 108, skipping 107. Tracing two of
		// them: 130 gives 103 and 134 gives 108.
		this.forward.put((short)128, (short)101);
		this.forward.put((short)129, (short)102);
		this.forward.put((short)130, (short)103);
		this.forward.put((short)131, (short)104);
		this.forward.put((short)132, (short)105);
		this.forward.put((short)133, (short)106);
		this.forward.put((short)134, (short)108);

		// These three ids sit outside the 128 to 138 span and pass through unchanged. 1003 still
		// fits in a short.
		this.forward.put((short)200, (short)200); 
		this.forward.put((short)317, (short)317); 
		this.forward.put((short)1003, (short)1003);		

		// This continues the 128-plus span out of key order. 135 fills the 107 skipped above and
		// 136 takes 100, so keys 128 to 136 together cover each of 100 to 108 exactly once.
		this.forward.put((short)135, (short) 107);
		this.forward.put((short)136, (short) 100);
		// 137 maps to 128, which is itself a key of this table mapping to 101. A single lookup
		// turns 137 into 128, while two chained lookups would turn it into 101.
		this.forward.put((short)137, (short) 128);
		// 138 is the only key in the 128 to 138 span that maps to itself.
		this.forward.put((short)138, (short) 138);

		// 2999 is put before 2998; since neither key repeats, that order has no effect.
		this.forward.put((short)2999, (short) 2999);
		this.forward.put((short)2998, (short) 2998);
	}

	/**
	 * Puts 134 entries: the same identity ids as initForward plus two keys from the 128 to 138
	 * span, with no key repeated.
	 */
	@Override
	public void initReverse() {
		// Ids 1 to 127 map to themselves, which matches the forward identity run entry for entry.
		this.reverse.put((short)1, (short)1);
		this.reverse.put((short)2, (short)2);
		this.reverse.put((short)3, (short)3);
		this.reverse.put((short)4, (short)4);
		this.reverse.put((short)5, (short)5);
		this.reverse.put((short)6, (short)6);
		this.reverse.put((short)7, (short)7);
		this.reverse.put((short)8, (short)8);
		this.reverse.put((short)9, (short)9);
		this.reverse.put((short)10, (short)10);
		this.reverse.put((short)11, (short)11);
		this.reverse.put((short)12, (short)12);
		this.reverse.put((short)13, (short)13);
		this.reverse.put((short)14, (short)14);
		this.reverse.put((short)15, (short)15);
		this.reverse.put((short)16, (short)16);
		this.reverse.put((short)17, (short)17);
		this.reverse.put((short)18, (short)18);
		this.reverse.put((short)19, (short)19);
		this.reverse.put((short)20, (short)20);
		this.reverse.put((short)21, (short)21);
		this.reverse.put((short)22, (short)22);
		this.reverse.put((short)23, (short)23);
		this.reverse.put((short)24, (short)24);
		this.reverse.put((short)25, (short)25);
		this.reverse.put((short)26, (short)26);
		this.reverse.put((short)27, (short)27);
		this.reverse.put((short)28, (short)28);
		this.reverse.put((short)29, (short)29);
		this.reverse.put((short)30, (short)30);
		this.reverse.put((short)31, (short)31);
		this.reverse.put((short)32, (short)32);
		this.reverse.put((short)33, (short)33);
		this.reverse.put((short)34, (short)34);
		this.reverse.put((short)35, (short)35);
		this.reverse.put((short)36, (short)36);
		this.reverse.put((short)37, (short)37);
		this.reverse.put((short)38, (short)38);
		this.reverse.put((short)39, (short)39);
		this.reverse.put((short)40, (short)40);
		this.reverse.put((short)41, (short)41);
		this.reverse.put((short)42, (short)42);
		this.reverse.put((short)43, (short)43);
		this.reverse.put((short)44, (short)44);
		this.reverse.put((short)45, (short)45);
		this.reverse.put((short)46, (short)46);
		this.reverse.put((short)47, (short)47);
		this.reverse.put((short)48, (short)48);
		this.reverse.put((short)49, (short)49);
		this.reverse.put((short)50, (short)50);
		this.reverse.put((short)51, (short)51);
		this.reverse.put((short)52, (short)52);
		this.reverse.put((short)53, (short)53);
		this.reverse.put((short)54, (short)54);
		this.reverse.put((short)55, (short)55);
		this.reverse.put((short)56, (short)56);
		this.reverse.put((short)57, (short)57);
		this.reverse.put((short)58, (short)58);
		this.reverse.put((short)59, (short)59);
		this.reverse.put((short)60, (short)60);
		this.reverse.put((short)61, (short)61);
		this.reverse.put((short)62, (short)62);
		this.reverse.put((short)63, (short)63);
		this.reverse.put((short)64, (short)64);
		this.reverse.put((short)65, (short)65);
		this.reverse.put((short)66, (short)66);
		this.reverse.put((short)67, (short)67);
		this.reverse.put((short)68, (short)68);
		this.reverse.put((short)69, (short)69);
		this.reverse.put((short)70, (short)70);
		this.reverse.put((short)71, (short)71);
		this.reverse.put((short)72, (short)72);
		this.reverse.put((short)73, (short)73);
		this.reverse.put((short)74, (short)74);
		this.reverse.put((short)75, (short)75);
		this.reverse.put((short)76, (short)76);
		this.reverse.put((short)77, (short)77);
		this.reverse.put((short)78, (short)78);
		this.reverse.put((short)79, (short)79);
		this.reverse.put((short)80, (short)80);
		this.reverse.put((short)81, (short)81);
		this.reverse.put((short)82, (short)82);
		this.reverse.put((short)83, (short)83);
		this.reverse.put((short)84, (short)84);
		this.reverse.put((short)85, (short)85);
		this.reverse.put((short)86, (short)86);
		this.reverse.put((short)87, (short)87);
		this.reverse.put((short)88, (short)88);
		this.reverse.put((short)89, (short)89);
		this.reverse.put((short)90, (short)90);
		this.reverse.put((short)91, (short)91);
		this.reverse.put((short)92, (short)92);
		this.reverse.put((short)93, (short)93);
		this.reverse.put((short)94, (short)94);
		this.reverse.put((short)95, (short)95);
		this.reverse.put((short)96, (short)96);
		this.reverse.put((short)97, (short)97);
		this.reverse.put((short)98, (short)98);
		this.reverse.put((short)99, (short)99);
		// Reverse keys 100 to 108 stay identity, although forward also reaches each of them from
		// one of 128 to 136. Reverse of 103 yields 103, so a reverse lookup never leads back to
		// 130.
		this.reverse.put((short)100, (short)100);
		this.reverse.put((short)101, (short)101);
		this.reverse.put((short)102, (short)102);
		this.reverse.put((short)103, (short)103);
		this.reverse.put((short)104, (short)104);
		this.reverse.put((short)105, (short)105);
		this.reverse.put((short)106, (short)106);
		this.reverse.put((short)107, (short)107);
		this.reverse.put((short)108, (short)108);
		this.reverse.put((short)109, (short)109);
		this.reverse.put((short)110, (short)110);
		this.reverse.put((short)111, (short)111);
		this.reverse.put((short)112, (short)112);
		this.reverse.put((short)113, (short)113);
		this.reverse.put((short)114, (short)114);
		this.reverse.put((short)115, (short)115);
		this.reverse.put((short)116, (short)116);
		this.reverse.put((short)117, (short)117);
		this.reverse.put((short)118, (short)118);
		this.reverse.put((short)119, (short)119);
		this.reverse.put((short)120, (short)120);
		this.reverse.put((short)121, (short)121);
		this.reverse.put((short)122, (short)122);
		this.reverse.put((short)123, (short)123);
		this.reverse.put((short)124, (short)124);
		this.reverse.put((short)125, (short)125);
		this.reverse.put((short)126, (short)126);
		this.reverse.put((short)127, (short)127);
		
		// The same three pass-through ids as in the forward table, each mapped to itself.
		this.reverse.put((short)200, (short)200);
		this.reverse.put((short)317, (short)317);
		this.reverse.put((short)1003, (short)1003);
		
		// 128 is sent back to 137, the inverse of forward's 137-to-128 entry, so 137 goes to 128
		// and returns to 137. Keys 129 to 137 have no entry in this table.
		this.reverse.put((short)128, (short)137);
		// 138 maps to itself in both tables, so it comes back unchanged through either direction.
		this.reverse.put((short)138, (short)138);

		// Mirrors the forward table's two highest identity entries, again with 2999 put before
		// 2998.
		this.reverse.put((short)2999, (short)2999);
		this.reverse.put((short)2998, (short)2998);
	}
}
