package ru.renrovio.me.games.turner;

import java.io.IOException;
import java.util.Random;

import ru.renrovio.me.b.e;
import ru.renrovio.me.b.g;

public class Board extends e {

  public static final int MODE_NORMAL = 0;
  public static final int MODE_ALT = 1;

  private Random random;
  private Turner game;

  private int level;
  private int size = -1;
  private boolean won = false;

  public Board(ru.renrovio.me.b.c frame, String title, Turner main) {
    super(frame, title, true, 80);
    game = main;
  }

  /**
   * Only the six LEVEL_ values set size. size starts at -1, so the first call always builds the
   * grid. A repeat of the same size only clears the existing cells.
   */
  void setLevel(int i) throws IOException {
    level = i;
    else_ = false;
    void_ = false;

    won = false;

    int oldSize = size;
    if (i == Turner.LEVEL_3) {
      size = 3;
    } else if (i == Turner.LEVEL_4) {
      size = 4;
    } else if (i == Turner.LEVEL_5) {
      size = 5;
    } else if (i == Turner.LEVEL_6) {
      size = 6;
    } else if (i == Turner.LEVEL_7) {
      size = 7;
    } else if (i == Turner.LEVEL_8) {
      size = 8;
    }

    if (oldSize != size) {
      k = 0;
      int__2(size, size);
      goto_(size, size);
      a(true, false, true);
      for__3(true);
      do__2();
    } else {
      // clean it
      for__3(false);
      l = 0;
      j = 0;
      q = 0;
    }

    resetCells();
  }

  public void for__3(boolean renew) {
    // Does nothing before the grid arrays exist. With renew true, one new cell is appended per
    // position. Otherwise existing cells are set to 0.
    if (f == null) return;
    for (int i=0; i<b; i++) {
      for (int j=0; j<s; j++) {
        if (renew) {
          if__6(new a("0", 0));
        } else {
          f[i][j].do_(0);
        }
      }
    }
  }

  private void resetCells() {
    for (int i=0; i<b; i++) {
      for (int j=0; j<s; j++) {
        f[i][j].do_(0);
      }
    }
  }

  private void resetCounters() {
    n = 0;
    d = 0;
  }

  public void do__2() {
    super.do__2();
    // n and d index the cell that toggleAround flips.
    resetCounters();
    try_();
  }

  public void do_(int keyCode, int gameAction) {
    if (handleKey(keyCode, gameAction)) return;
    super.do_(keyCode, gameAction);
  }

  public void a(int keyCode, int gameAction) {
     if (handleKey(keyCode, gameAction)) return;
    super.a(keyCode, gameAction);
  }

  private boolean handleKey(int keyCode, int gameAction) {
    // While byte_() is true every key is swallowed. After a win it returns to the level menu.
    if (byte_()) {
      if (won) {
        game.backToLevels();
      }
      return true;
    }

    // Returns false even after a toggle, so the superclass also handles the key.
    if (gameAction == javax.microedition.lcdui.Canvas.FIRE || keyCode == '5') {
      // toggle around cells
      toggleAround();
      if (!checkWin()) {
        new_();
      }
    }

    return false;
  }

  private void toggleAround() {
    // self
    g cell = f[n][d];
    // Any nonzero state becomes 0, and 0 becomes 1.
    cell.do_(cell.try_()==0?1:0);
    // the four neighbours, where they exist
    g o = long_(n+1, d);
    if (o != null) {
      o.do_(o.try_()==0?1:0);
    }
    o = long_(n-1, d);
    if (o != null) {
      o.do_(o.try_()==0?1:0);
    }
    o = long_(n, d+1);
    if (o != null) {
      o.do_(o.try_()==0?1:0);
    }
    o = long_(n, d-1);
    if (o != null) {
      o.do_(o.try_()==0?1:0);
    }
  }

  private boolean checkWin() {
    if (isSolved()) {
      won = true;
      if__5(game.resources.if__2("youWin"));
      return true;
    }
    return false;
  }

  /**
   * Solved only when no cell is 0. After setLevel every cell is 0.
   */
  private boolean isSolved() {
    for (int i=0; i<b; i++) {
      for (int j=0; j<s; j++) {
        if (f[i][j].try_() == 0) {
          return false;
        }
      }
    }
    return true;
  }

}
