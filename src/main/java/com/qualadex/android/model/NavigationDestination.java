package com.qualadex.android.model;

import androidx.annotation.Nullable;

/**
 * Groups the navigation destination strings by how the pager treats them. A destination may belong
 * to several groups: the questions-style user quiz is a quiz, a user quiz and a flashcard
 * destination at once, since its cards show their back after each answer.
 */
public final class NavigationDestination {

  private NavigationDestination() {
  }

  /**
   * Flashcard destinations flip a card to its back after the answer.
   */
  public static boolean isFlashcard(@Nullable String destination) {
    if (destination == null) {
      return false;
    }
    switch (destination) {
      case "flashcard":
      case "flashcards":
      case "flashcard_category":
      case "flashcard_categories":
      case "flashcard_quickstart":
      case "internal_rete_limit_questions":
      case "internal_discussion_flashcard":
      case "internal_user_quiz_item_questions_style":
      case "learning_module":
      case "qotd":
        return true;
      default:
        return false;
    }
  }

  public static boolean isLearningModule(@Nullable String destination) {
    return "learning_module".equals(destination);
  }

  public static boolean isQuestionOfTheDay(@Nullable String destination) {
    return "qotd".equals(destination);
  }

  /**
   * Quiz destinations submit answers and move on by themselves.
   */
  public static boolean isQuiz(@Nullable String destination) {
    if (destination == null) {
      return false;
    }
    switch (destination) {
      case "quiz":
      case "quizzes":
      case "quiz_categories":
      case "quiz_grouping":
      case "internal_user_quiz_item_quiz_style":
      case "internal_user_quiz_item_questions_style":
        return true;
      default:
        return false;
    }
  }

  public static boolean isQuizGrouping(@Nullable String destination) {
    return "quiz_grouping".equals(destination);
  }

  public static boolean isQuizReview(@Nullable String destination) {
    if (destination == null) {
      return false;
    }
    switch (destination) {
      case "internal_quiz_review":
      case "internal_custom_quiz_review":
      case "internal_quiz_grouping_review":
        return true;
      default:
        return false;
    }
  }

  public static boolean isTerminology(@Nullable String destination) {
    return "term".equals(destination) || "term_categories".equals(destination);
  }

  /**
   * Quizzes the user built with the custom quiz builder.
   */
  public static boolean isUserQuiz(@Nullable String destination) {
    return "internal_user_quiz_item_quiz_style".equals(destination)
            || "internal_user_quiz_item_questions_style".equals(destination);
  }
}
